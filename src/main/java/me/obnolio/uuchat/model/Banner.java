package me.obnolio.uuchat.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A banner of the status and space lists: a picture that opens its web page (herf) when tapped.
 * The stored banners are replaced as a whole on each fetch.
 */
@Table(name = "banners")
public class Banner extends Model implements IModel {

	private static final long serialVersionUID = 1L;

	@Column(index = true)
	private String bannerId;

	@Column
	private String name;

	@Column
	private String image;

	@Column
	private String herf;

	@Column
	private long createdAt;

	public String getBannerId() {
		return bannerId;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getHerf() {
		return herf;
	}
}
