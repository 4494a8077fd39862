/*
 * Runs file downloads with at most three at a time, with each download kept in one of three
 * collections: a waiting list, a running table or a paused table. Each DownLoadThread is an
 * Observable whose status changes reach the one shared DownLoadObserver, which moves the task
 * between collections, reports a RespObject to its listener and calls doTask to start waiting
 * tasks. A download resumes with an HTTP Range request from the bytes already written and counts
 * failed attempts up to a limit. The manager is a lazily created singleton, and the Context stored
 * by getInstance is used for the proxy check.
 */
package me.obnolio.uuchat.download.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import me.obnolio.uuchat.model.FileDownloadInfo;
import me.obnolio.uuchat.util.FileUtil;
import me.obnolio.uuchat.util.LogUtil;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownLoadManager {

	/**
	 * 下载上下文
	 */
	public static Context mContext;
	/**
	 * 等待任务
	 */
	public List<DownLoadTask> taskList = new ArrayList<DownLoadTask>();
	
	/**
	 * 下载中任务
	 */
	public Hashtable<String, DownLoadTask> doingTask = new Hashtable<String, DownLoadTask>();
	/**
	 * 暂停任务
	 */
	public Hashtable<String, DownLoadTask> pauseTask = new Hashtable<String, DownLoadTask>();
	
	/**
	 * Caps doingTask: doTask only promotes tasks while doingTask.size() is below 3, so a fourth
	 * added task stays in taskList until a running one pauses, fails, completes or is cancelled.
	 */
	private static final int MAX = 3; //最大下载任务数
	/**
	 * The one observer registered on every DownLoadThread by addTask; created by init in the
	 * constructor.
	 */
	DownLoadObserver observer;
	
	public static DownLoadManager instance;
	/**
	 * 连接超时时间
	 */
	private static final int HTTP_CONNECT_TIMEOUT = 20000;
	/**
	 * 读取数据超时时间
	 */
	private static final int HTTP_READ_TIMEOUT = 30000;

	
	private DownLoadManager(){
		init();
	}
	
	/**
	 * mContext is overwritten on every call, even when the instance already exists, so isWap uses
	 * the context from the latest caller.
	 */
	public static DownLoadManager getInstance(Context context) {
		mContext = context;
		if (instance == null) {
			instance = new DownLoadManager();
		}
		return instance;
	}
	
	private void init() {
		observer = new DownLoadObserver();
	}
	
	public void destory() {
	}
	
	/**
	 * update runs on whichever thread calls notifyObservers: the download thread for progress and
	 * completion, and the caller's thread for pause and cancel.
	 */
	public class DownLoadObserver implements Observer {
		
		public void addObserver(DownLoadThread task) {
			task.addObserver(this);
		}

		@Override
		public void update(Observable observable, Object data) {
			DownLoadThread task = (DownLoadThread) observable;
			String id = task.getInfo().getDownloadId();
			// Status codes: 1 downloading, 2 paused, 3 failed, 4 complete, 5 waiting, 6 cancelled.
			switch (task.status) {
			case 1: // 下载中
				// Progress leaves the task in doingTask (flag false) and only reports bytes, size
				// and percent.
				DownLoadTask doingtask = getDoingTask(id, false);
				if (doingtask != null && doingtask.getCallback() != null) {
					RespObject respObject = new RespObject(id, 1);
					respObject.setDownbytes(task.getDownByte());
					respObject.setTotalsize(task.getTotalSize());
					respObject.setProgress(task.getProgress());
					doingtask.getCallback().onResponse(respObject);
				}
				break;
			case 2: // 暂停
				// Removing the task from doingTask frees a slot, and putting it in pauseTask lets
				// resume() find it later; doTask then fills the freed slot.
				doingtask = getDoingTask(id, true);
				if (doingtask != null) {
					pauseTask.put(doingtask.getId(), doingtask);
					if (doingtask.getCallback() != null) {
						RespObject respObject = new RespObject(id, 2);
						respObject.setDownbytes(task.getDownByte());
						respObject.setTotalsize(task.getTotalSize());
						respObject.setProgress(task.getProgress());
						doingtask.getCallback().onResponse(respObject);
					}
					doTask();// 执行其他任务
				}
				break;
			case 3: // 失败
				// A failure is handled the same way as a pause, so the task can be resumed later.
				doingtask = getDoingTask(id, true);
				if (doingtask != null) {
					pauseTask.put(doingtask.getId(), doingtask);
					if (doingtask.getCallback() != null) {
						RespObject respObject = new RespObject(id, 3);
						respObject.setDownbytes(task.getDownByte());
						respObject.setTotalsize(task.getTotalSize());
						respObject.setProgress(task.getProgress());
						doingtask.getCallback().onResponse(respObject);
					}
					doTask();
				}
				break;
			case 4:// 完成
				// A completed task is removed and put in no collection, so isTaskExist returns
				// false for it afterwards and addTask with the same id builds a new task.
				doingtask = getDoingTask(id, true);
				if (doingtask != null) {
					if (doingtask.getCallback() != null) {
						RespObject respObject = new RespObject(id, 4);
						doingtask.getCallback().onResponse(respObject);
					}
					doTask();
				}

				break;

			case 5:// 等待中
				// When the task is not in doingTask, getDoingTask returns null and no waiting
				// callback is sent.
				doingtask = getDoingTask(id, true);
				if (doingtask != null) {
					waitCallback(doingtask);
				}
				break;

			case 6: // 取消
				// cancel() already removes a running task from doingTask before calling cancle(),
				// so on that path this lookup returns null and cancel reports the cancellation
				// itself.
				doingtask = getDoingTask(id, true);
				if (doingtask != null && doingtask.getCallback() != null) {
					RespObject respObject = new RespObject(id, 6);
					doingtask.getCallback().onResponse(respObject);
					doTask();
				}

				break;

			default:
				break;

			}
		}

	}
	
	/**
	 * One per download. It holds the byte counters and status that both the download thread and
	 * caller threads read and write, which is why status is volatile.
	 */
	public class DownLoadThread extends Observable implements Runnable {
		public static final int MAX_BUFF = 1024 * 2;
		public FileDownloadInfo info;
		
		/**
		 * -1 until a constructor sets the initial state.
		 */
		public volatile int status = -1;
		
		public long totalsize;
		
		/**
		 * Bytes already written to the local file; getResponse also uses it as the Range start
		 * offset.
		 */
		public long downbyte = 0;
		
		public String downloadpath;
		
		/**
		 * Last percentage sent to the observer, so progress notifications fire at most once per
		 * whole percent.
		 */
		public int oldProgress;
		
		/**
		 * The thread that is allowed to run downfile; any older download thread stops its loops
		 * once this no longer points to it.
		 */
		private volatile Thread runner;
		
		/**
		 * Set by getResponse and shut down in downfile's finally block after each attempt.
		 */
		private HttpClient client;
		
		/**
		 * Unlike the two-argument constructor, this one does not set downloadpath from info.
		 */
		public DownLoadThread(FileDownloadInfo info,int state, long downbytes) {
			super();
			this.info = info;
			this.status = state;
			this.downbyte = downbytes;
			totalsize = info.getSize();
			// addTask registers the observer only after construction, so for tasks built there
			// this notification has no observer to reach.
			stateChanged();
		}
		
		public DownLoadThread(FileDownloadInfo info,int state){
			super();
			this.info = info;
			this.status = state;
			this.totalsize = info.getSize();
			this.downloadpath = info.getLocPath();
			this.downbyte = info.getDownbytes();
			
			stateChanged();
		}
		
		public FileDownloadInfo getInfo() {
			return info;
		}

		public int getStatus() {
			return status;
		}
		
		/**
		 * Integer percent, truncated: downbyte 1500 and totalsize 4000 give 150000 / 4000 = 37.
		 * The zero check avoids division by zero before the size is known.
		 */
		public int getProgress() {
			int progress = 0;
			if (totalsize == 0) {
				progress = 0;
			} else {
				progress = (int) ((downbyte * 100) / totalsize);
			}
			return progress;
		}
		public long getTotalSize() {
			
			return totalsize;
		}
		
		public long getDownByte() {
			return downbyte;
		} 
		
		/**
		 * 运行线程
		 */
		public void run() {
			downfile();
		}
		/**
		 * 暂停下载
		 */
		public void pause() {
			status = 2;
			stateChanged();
		}
		/**
		 * 取消任务
		 */
		public void cancle(){
			status = 6;
			stateChanged();
		}
		/**
		 * 重新下载
		 */
		public void reuse(){
			// Status must be 1 before the thread starts, because the read loop in downfile only
			// runs while the status is 1. doTask puts the task in doingTask before calling this,
			// so the observer can report progress.
			status = 1;
			stateChanged();
			downLoad();
		}
		
		/**
		 * 下载失败
		 */
		public void error() {
			status = 3;
			stateChanged();
		}
		
		private void stateChanged() {
			setChanged();
			notifyObservers();
		}
		
		private void downLoad() {
			// Each new thread first joins the previous runner. Replacing runner makes the old
			// thread leave its loops, so two threads do not append to the file at the same time.
			final Thread previous = runner;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					// Wait for the previous download thread to finish before starting.
					if (previous != null) {
						try {
							previous.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					DownLoadThread.this.run();
				}
			});
			// runner is assigned before start so the old thread fails its runner check at its next
			// loop test.
			runner = thread;
			thread.start();
		}
		
		/**
		 * Runs on its own thread, started by reuse(). It keeps looping until the download
		 * completes, is stopped by a status change, runs out of retries, or a later reuse()
		 * replaces it.
		 */
		private void downfile() {
			FileOutputStream fos = null;
			InputStream is = null;
			BufferedOutputStream bos = null;
			// count is the number of failed attempts; when it reaches DOWNLOAD_RESET_COUNT (3),
			// error() sets status 3 and the observer moves the task to pauseTask.
			int count = 0;
			
			HttpResponse response;
			boolean isSucc = false;

			while(!isSucc && runner == Thread.currentThread()) {
				try {
					if (count >= DOWNLOAD_RESET_COUNT) {
						error();
						break;
					}
					response = getResponse();
					if (response == null) {
						count++;
						continue;
					}
					FileUtil.initDirectory(downloadpath);
					// The local file is the download directory plus the file name that FileUtil
					// derives from the URL.
					String locFilePath = downloadpath + FileUtil.getName(info.getUrl());
					int statusCode = response.getStatusLine().getStatusCode();
					// 206 means the server honoured the Range header, so new bytes are appended.
					// 200 means the full body was sent, so downbyte restarts at 0 and the old file
					// is deleted first.
					if (statusCode == 200 || statusCode == 206) {
						if (statusCode == 200) {
							downbyte = 0;
							FileUtil.deleteFile(locFilePath);
						}
						LogUtil.i("返回码：" + statusCode);
						byte buf[] = new byte[MAX_BUFFER_SIZE];
						is = response.getEntity().getContent();
						// When the size is unknown, the total is the resume offset plus the
						// remaining length; resuming at 1000 with a Content-Length of 3000 gives
						// 4000.
						if (totalsize == 0) {
							totalsize = downbyte
									+ response.getEntity().getContentLength();
						}
						LogUtil.i("总大小：" + totalsize);
						stateChanged();
						File file = new File(locFilePath);
						// Append mode keeps the bytes from earlier attempts in front of the new
						// ones.
						fos = new FileOutputStream(file, true);
						LogUtil.i("本地保存path："
								+ downloadpath
								+ FileUtil.getName(info.getUrl()));
						bos = new BufferedOutputStream(fos, 1024 * 1024);
						int len = 0;
						// The loop stops when another thread moves the status away from 1 (pause,
						// cancel, error) or a newer runner takes over.
						while (status == 1
								&& runner == Thread.currentThread()
								&& status != 2
								&& status != 6
								&& status != 3
								&& status != 5) {
							len = is.read(buf);
							if (len == -1) {
								break;
							}
							fos.write(buf, 0, len);
							downbyte += len;
							// Notifies only when the integer percent changes, which keeps observer
							// callbacks to about a hundred per download.
							if (oldProgress != getProgress()) {
								stateChanged();
								oldProgress = getProgress();
							}

						}

						bos.flush();
						// A newer runner now owns the download, so this thread exits without
						// changing status or notifying.
						if (runner != Thread.currentThread()) {
							break;
						}
						// Reaching totalsize marks completion. If the stream ended early while
						// still downloading, that counts as a failed attempt, and the next request
						// resumes from the new downbyte.
						if ((status == 1)
								&& (downbyte >= totalsize)) {
							status = 4;
							Log.i("AppLog",
									" downBytes >= totalSize 设置状态为COMPLETE");
						} else if ((status == 1)
								&& (downbyte < totalsize)) {
							count++;
							continue;
						}
						// After a pause the observer has already moved the task, so this repeat
						// notification finds nothing in doingTask.
						if (status == 2
								|| status == 6
								|| status == 3
								|| status == 5) {
							Log.i("AppLog",
									"如果状态为其他    break  status="
											+ status);
							stateChanged();
							break;
						}
					} else {
						count++;
						continue;
					}
					// Any status other than complete at this point uses up a retry.
					if (status != 4) {
						count++;
						continue;
					}
					isSucc = true;
				} catch (IOException e) {
					e.printStackTrace();
					count++;
				} catch (Exception e) {
					LogUtil.e("下载异常了");
					e.printStackTrace();
					count++;
				} finally {
					if (bos != null) {
						try {
							bos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (client != null) {
						client.getConnectionManager().shutdown();
						client = null;
					}
					// Completion is reported here once, and the loop exits.
					if (status == 4) {
						stateChanged();
						break;
					}
				}
			}
		}

		/**
		 * Returns null on any exception; downfile counts that as a failed attempt.
		 */
		private HttpResponse getResponse(){
			OutputStream dos = null;
			HttpResponse response = null;
			try {
				LogUtil.i("下载地址：" + info.getUrl());
				HttpGet httpGet = new HttpGet(info.getUrl());
				
				HttpClient httpclient = new DefaultHttpClient();
				client = httpclient;
				HttpParams params = httpclient.getParams();
				// On a mobile connection with a system proxy host, requests go through that proxy;
				// otherwise any proxy setting is removed.
				boolean iswap = DownLoadManager.this.isWap(mContext);
				if(iswap){
					String proxyHost = Proxy.getDefaultHost();
					int proxyPort = Proxy.getDefaultPort();
					HttpHost proxy  = new HttpHost(proxyHost,proxyPort);
					params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy); 
				}else{
					params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
				}
				//设置连接超时和 Socket 超时
				HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
				HttpConnectionParams.setSoTimeout(params, 30* 1000);
				
				// Resumes from the bytes already on disk: with downbyte 1000, the header is
				// "bytes=1000-".
				if (downbyte > 0) {
					String rangeStr = "bytes=" + downbyte + "-";
					LogUtil.i("下载位置："
							+ String.valueOf(downbyte));
					httpGet.addHeader("Range", rangeStr);
				}
				
				httpGet.addHeader("x-ms-version", "2011-08-18");
				
				response = httpclient.execute(httpGet);

			} catch (Exception ex) {
				LogUtil.e("下载链接异常：" + ex.getMessage());
			} finally {
				if (dos != null) {
					try {
						dos.close();
					} catch (IOException ex) {
					}
				}
			}
			return response;
		}
		
	}
	
	
	/**
	 * A duplicate id only replaces the listener. A new task starts at status 5 and is queued;
	 * doTask may start it at once (status 1), and then waitCallback sends nothing because the
	 * status is no longer 5.
	 */
	public synchronized void addTask(FileDownloadInfo info,DownloadMamagerListener callback) {
		LogUtil.i("添加下载任务id：" + info.getId());
		if(isTaskExist(info.getDownloadId())){
			setCallback(info.getDownloadId(), callback);
		} else {
			DownLoadThread task = new DownLoadThread(info, 5);
			observer.addObserver(task);
			DownLoadTask downTask = new DownLoadTask(info.getDownloadId(), task, callback);
			taskList.add(downTask);
			doTask();
			waitCallback(downTask);
		}
	}
	
	/**
	 * 将等待任务移入下载中，直到达到最大下载任务数
	 */
	private synchronized void doTask() {
		// Takes tasks from the front of the list in FIFO order: with 5 waiting and 1 running,
		// addnum = min(5, 3 - 1) = 2.
		LogUtil.i("doTask任务" + "  taskList大小" + taskList.size());
		if (!taskList.isEmpty() && doingTask.size() < MAX) {
			int addnum = Math.min(taskList.size(), MAX - doingTask.size());
			for (int i = 0; i < addnum; i++) {
				DownLoadTask task = taskList.remove(0);
				doingTask.put(task.getId(), task);
				LogUtil.i("doingTask天加任务：" + task.getId());
				task.thread.reuse();
			}
		}
	}
	
	/**
	 * Searches waiting, then running, then paused tasks, and sets the listener on the first match.
	 */
	public synchronized void setCallback(String id,DownloadMamagerListener callback){
		DownLoadTask task = getTask(id, false);
		if (task != null) {
			task.listener = callback;
		} else {
			task = getDoingTask(id, false);
			if (task != null) {
				task.listener = callback;
			} else {
				task = getPauseTask(id, false);
				if (task != null) {
					task.listener = callback;
				}

			}
		}
	}
	
	/**
	 * When flag is true, the matching task is also removed from the waiting list.
	 */
	private synchronized DownLoadTask getTask(String id, boolean flag) {
		DownLoadTask downTask = null;
		for (int i = 0; i < taskList.size(); i++) {
			if (taskList.get(i).getId().equals(id)) {
				if (flag) {
					downTask = taskList.remove(i);
					break;
				}
				downTask = taskList.get(i);
				break;
			}
		}
		return downTask;
	}
	
	/**
	 * When flag is true, the task is also removed from doingTask; an unknown id returns null.
	 */
	public DownLoadTask getDoingTask(String id, boolean flag) {
		DownLoadTask downTask = doingTask.get(id);
		if (downTask == null) {
			downTask = null;
		} else {
			if (flag) {
				doingTask.remove(id);
			}
		}
		return downTask;
	}
	
	public DownLoadTask getPauseTask(String id, boolean flag) {
		DownLoadTask downTask = pauseTask.get(id);
		if (downTask == null) {
			downTask = null;
		} else {
			if (flag) {
				pauseTask.remove(id);
			}
		}
		return downTask;
	}
	
	/**
	 * 暂停下载任务
	 * 
	 * @param id
	 */
	public void pause(String id) {
		// A waiting task goes straight to pauseTask with its status still 5 and no callback sent.
		// A running task is paused through its thread, and the observer then moves it and reports
		// it.
		DownLoadTask downTask = getTask(id, true);
		if (downTask != null) {
			pauseTask.put(downTask.getId(), downTask);
		} else {
			downTask = getDoingTask(id, false);
			LogUtil.i("暂停下载：" + id + downTask);
			if (downTask != null) {
				downTask.thread.pause();
			}
		}
	}
	
	/**
	 * 恢复下载
	 * 
	 * @param id
	 */
	public void resume(String id, DownloadMamagerListener downCallback) {
		// Only paused tasks are resumed; waiting or running ones are left alone. The old listener
		// is kept if there is one, and the task is queued again at the end of the list.
		DownLoadTask downTask = getTask(id, false);
		if (downTask == null) {
			downTask = getDoingTask(id, false);
		}
		if (downTask == null) {
			downTask = getPauseTask(id, true);
			LogUtil.i("回复下载：" + id + downTask);
			if (downTask != null) {
				if (downTask.getCallback() == null) {
					downTask.listener = downCallback;
				}
				downTask.thread.status = 5;
				waitCallback(downTask);
				addTask(downTask);
			}
		}
	}
	
	/**
	 * 取消下载
	 * 
	 * @param id
	 */
	public void cancel(String id, DownloadMamagerListener downCallback) {
		// The task is removed from whichever collection holds it, so later lookups by this id
		// return -1 or false. A running thread also gets status 6, which stops its read loop.
		DownLoadTask downTask = getTask(id, true);
		LogUtil.i("取消下载：" + id + downTask);
		if (downTask != null) {
			cancleCallback(downTask, downCallback);
			doTask();
		} else {
			downTask = getDoingTask(id, true);
			if (downTask != null) {
				downTask.thread.cancle();
				cancleCallback(downTask, downCallback);
				doTask();
			} else {
				downTask = getPauseTask(id, true);
				if (downTask != null) {

					cancleCallback(downTask, downCallback);

					doTask();
				}
			}
		}
	}
	
	/**
	 * 暂停所有下载任务
	 * 
	 * @param bookId
	 */
	public void pauseAllTask(String bookId) {
		// Only running tasks are paused; waiting tasks stay in taskList.
		Enumeration<String> dts = doingTask.keys();
		while (dts.hasMoreElements()) {
			String id = dts.nextElement();
			// Running tasks stay in doingTask until pause() notifies, so the observer moves
			// them to pauseTask.
			DownLoadTask task = getDoingTask(id, false);
			if (task != null) {
				task.thread.pause();
			}
		}
	}
	
	/**
	 * Requeues at the end of the waiting list and lets doTask start it if a slot is free.
	 */
	private synchronized void addTask(DownLoadTask task) {
		taskList.add(task);
		doTask();
	}
	
	/**
	 * downCallback is used only when the task has no listener, and the cancellation is then
	 * reported to whichever listener the task has.
	 */
	private void cancleCallback(DownLoadTask task,
			DownloadMamagerListener downCallback) {
		if (task.listener == null) {
			task.listener = downCallback;
		}
		RespObject respObject = new RespObject(task.getId(), 6);
		if (task.getCallback() != null) {
			task.getCallback().onResponse(respObject);
		}
	}
	
	/**
	 * Reports waiting only when the status is 5 and a listener exists; the progress comes from the
	 * bytes already written, so a resumed task shows its earlier percent.
	 */
	private void waitCallback(DownLoadTask task) {
		if (task.thread.status == 5
				&& task.listener != null) {
			RespObject respObject = new RespObject(task.getId(), 5);
			respObject.setProgress(task.thread.getProgress());
			task.listener.onResponse(respObject);
		}
	}
	
	/**
	 * Checks all three collections; completed or cancelled tasks are in none of them.
	 */
	public boolean isTaskExist(String id) {
		DownLoadTask downTask = getTask(id, false);

		if (downTask == null) {
			downTask = getDoingTask(id, false);
		}
		if (downTask == null) {
			downTask = getPauseTask(id, false);
		}

		return downTask == null ? false : true;
	}
	
	/**
	 * Returns -1 when the id is in no collection; getProgress, getTotalSize and getDownBytes
	 * follow the same lookup and return -1 the same way.
	 */
	public int getStatus(String id) {
		int status = -1;
		DownLoadTask downTask = getTask(id, false);
		if (downTask == null) {
			downTask = getDoingTask(id, false);
		}
		if (downTask == null) {
			downTask = getPauseTask(id, false);
		}
		status = downTask == null ? -1 : downTask.thread.getStatus();
		return status;
	}
	
	public int getProgress(String id) {
		int progress = -1;
		DownLoadTask downTask = getTask(id, false);
		if (downTask == null) {
			downTask = getDoingTask(id, false);
		}
		if (downTask == null) {
			downTask = getPauseTask(id, false);
		}
		progress = downTask == null ? -1 : downTask.thread.getProgress();
		return progress;
	}
	
	public long getTotalSize(String id) {
		long totalSize = -1;
		DownLoadTask downTask = getTask(id, false);
		if (downTask == null) {
			downTask = getDoingTask(id, false);
		}
		if (downTask == null) {
			downTask = getPauseTask(id, false);
		}
		totalSize = downTask == null ? -1 : downTask.thread.getTotalSize();
		return totalSize;
	}
	
	public long getDownBytes(String id) {
		long totalSize = -1;
		DownLoadTask downTask = getTask(id, false);
		if (downTask == null) {
			downTask = getDoingTask(id, false);
		}
		if (downTask == null) {
			downTask = getPauseTask(id, false);
		}
		totalSize = downTask == null ? -1 : downTask.thread.getDownByte();
		return totalSize;
	}
	
	/**
	 * Returns true only on a mobile connection whose system proxy host is non-empty; Wi-Fi, other
	 * network types, no active network or a null context all give false.
	 */
	private boolean isWap(Context context) {
		// 判断设备当前使用的是否是WAP网络
		boolean isWap = false;
		final int NETTYPE_WAP = 1;
		final int NETTYPE_NET = 2;
		final int NETTYPE_WIFI = 3;
		int netType = -1;
		if (context != null) {
			// 获得代表联网状态的ConnectivityManager对象
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connMgr != null) {
				// 获得表示当前手机网络连接状态信息的NetworkInfo对象
				NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
				if (networkInfo != null) {
					int type = networkInfo.getType();
					if (type == ConnectivityManager.TYPE_MOBILE) {
						String proxyHost = Proxy.getDefaultHost();
						if (proxyHost != null && !proxyHost.equals("")) {
							netType = NETTYPE_WAP;
						} else {
							netType = NETTYPE_NET;
						}
					} else if (type == ConnectivityManager.TYPE_WIFI) {
						netType = NETTYPE_WIFI;
					}
					if (netType == NETTYPE_WAP) {
						isWap = true;
					} else {
						isWap = false;
					}
				}
			}
		}
		return isWap;
	}

	/** 重试次数 */
	private static final int DOWNLOAD_RESET_COUNT = 3;
	/** 最大缓冲区 */
	private static final int MAX_BUFFER_SIZE = 4096;
}
