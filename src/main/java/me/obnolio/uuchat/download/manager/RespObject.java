package me.obnolio.uuchat.download.manager;

/**
 * What DownLoadManager tells a task's listener: the download id, its status (1 downloading,
 * 2 paused, 3 failed, 4 finished, 5 waiting, 6 cancelled) and, while it runs, bytes and percent.
 */
public class RespObject {
	public String id;
	public int status;
	public long downbytes;
	public long totalsize;
	public int progress;

	public RespObject(String id, int status) {
		this.id = id;
		this.status = status;
	}

	public void setDownbytes(long downbytes) {
		this.downbytes = downbytes;
	}

	public long getTotalsize() {
		return totalsize;
	}

	public void setTotalsize(long totalsize) {
		this.totalsize = totalsize;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
