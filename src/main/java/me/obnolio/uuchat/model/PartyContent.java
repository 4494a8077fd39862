/*
 * Holds a party invitation payload: topic, location, startTime, image and groupPartyId.
 * Message.setPartyContent turns it into JSON through toJson, and Message.getPartyContent reads it
 * back with Gson.
 */
package me.obnolio.uuchat.model;

public class PartyContent extends Content {

	private String topic;
	private String location;
	private long startTime;
	private String image;
	private String groupPartyId;

	/**
	 * Fields are set only here and have no setters, so a changed party needs a new instance and a
	 * fresh toJson.
	 */
	public PartyContent(String topic, String location, long startTime, String image, String groupPartyId) {
		this.topic = topic;
		this.location = location;
		this.startTime = startTime;
		this.image = image;
		this.groupPartyId = groupPartyId;
	}

	public String getTopic() {
		return topic;
	}

	public String getLocation() {
		return location;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getImage() {
		return image;
	}
	
	public String getGroupPartyId() {
		return groupPartyId;
	}

	@Override
	public String toString() {
		return "PartyContent [topic=" + topic + ", location=" + location
				+ ", startTime=" + startTime + ", image=" + image + ", groupPartyId=" + groupPartyId + "]";
	}

}
