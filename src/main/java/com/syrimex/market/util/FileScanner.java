/*
 * Scans directory trees on several threads and reports what it finds to a ScanListener. A ScanTask
 * inspects each root and its direct children and queues the accepted child directories. It then
 * starts threadCount ScanWorker threads that take directories one at a time, inspect their
 * children and queue accepted subdirectories for any worker. The task thread waits on a latch
 * until every worker stops, then calls provider.reset and signals complete or cancelled.
 * ScanResultHandler delivers events, and uiHandler must be set before a ScanTask is built, because
 * the constructor copies it.
 */
package com.syrimex.market.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;

/**
 * 文件扫描器。使用多线程并发扫描目录。
 *
 */
public final class FileScanner {

	/** 扫描任务。 */
	public static final class ScanTask implements Runnable {

		/** 需要进行扫描的根文件。 */
		private File[] roots;

		/** 栅栏。用于判断是否全部的工作线程都结束。 */
		private CountDownLatch latch;

		/** 待扫描的目录队列。 */
		private final Queue<File> pendingQueue = new LinkedList<File>();

		/** 已取出、等待工作线程处理的目录队列。 */
		private final Queue<File> readyQueue = new LinkedList<File>();

		/** 工作线程个数。 */
		private int workerCount;

		/** 文件信息的提供器。 */
		private FileInfoProvider provider;

		/** 文件扫描过滤器。 */
		private FileScanFilter filter;

		/** 扫描结果的处理器。 */
		private ScanResultHandler uiHandler;

		/** 上次的报告时间。 */
		private long lastReportTime;

		/** 待扫描队列中的目录总个数。 */
		private int totalCount;

		FileScanner owner;

		public ScanTask(File[] roots, FileScanner owner, int threadCount) {
			this.roots = roots;
			this.owner = owner;
			this.workerCount = threadCount;
			// Each worker calls workerDone once when its loop ends, so await returns only after
			// all threadCount workers have stopped.
			this.latch = new CountDownLatch(threadCount);
			this.provider = owner.provider;
			this.filter = owner.filter;
			this.uiHandler = owner.uiHandler;
		}

		@Override
		public final void run() {
			for (File root : roots) {
				if (root != null && root.exists()) {
					boolean isDir = root.isDirectory();
					if (isDir) {
						reportCurrent(root);
					}
					FileSizeSource item = provider.inspect(root);
					if (item != null) {
						uiHandler.notifyItem(item);
					}
					// Roots are listed only one level deep here; deeper levels are left to the
					// workers through pendingQueue.
					if (isDir) {
						File[] childFiles = root.listFiles();
						if (childFiles != null && childFiles.length > 0) {
							for (File file : childFiles) {
								if (file != null && file.exists()) {
									item = provider.inspect(file);
									if (item != null) {
										uiHandler.notifyItem(item);
									}
									// A null filter accepts every directory; rejected directories
									// are still inspected themselves, but their contents are not
									// scanned.
									if (file.isDirectory() && (filter == null || filter.accept(file))) {
										pendingQueue.add(file);
									}
								}
							}
						}
					}
				}
			}

			// The progress total covers only the directories queued here; those the workers find
			// later go to readyQueue and do not raise it.
			totalCount = pendingQueue.size();
			for (int i = 0; i < workerCount; i++) {
				Thread thread = new Thread(new ScanWorker(this));
				thread.start();
			}

			try {
				// Blocks the calling thread until every worker is done; an interrupt marks the
				// whole scan as cancelled.
				latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
				owner.cancelled = true;
			}

			provider.reset();
			owner.scanning = false;
			if (owner.cancelled) {
				if (Looper.getMainLooper() == Looper.myLooper()) {
					owner.listener.onCancelled();
				} else {
					uiHandler.obtainMessage(SCAN_RESULT_CANCELLED).sendToTarget();
				}
			} else {
				if (Looper.getMainLooper() == Looper.myLooper()) {
					owner.listener.onComplete();
				} else {
					uiHandler.obtainMessage(SCAN_RESULT_COMPLETE).sendToTarget();
				}
			}
		}

		/** 报告当前正在扫描的文件，间隔至少1秒。 */
		private void reportCurrent(File file) {
			long now = System.currentTimeMillis();
			// Limits onFile to one call per second; directories reached in between are not
			// reported.
			if (now - lastReportTime >= 1000) {
				uiHandler.notifyFile(file);
				lastReportTime = now;
			}
		}

		final synchronized void workerDone() {
			latch.countDown();
		}

		/**
		 * 取出下一个需要扫描的目录。
		 *
		 * @return the target file，没有更多目录时返回{@code null}。
		 */
		public final File takeNext() {
			synchronized (readyQueue) {
				// Workers drain readyQueue first, and only when it is empty is one directory moved
				// over from pendingQueue. This is also the only place progress is reported; e.g.
				// with totalCount 5, the first move leaves 4 pending and reports progress 1 of 5.
				if (readyQueue.isEmpty()) {
					if (pendingQueue.isEmpty()) {
						// Returning null ends the calling worker's loop.
						return null;
					}
					readyQueue.add(pendingQueue.poll());
					int size = totalCount;
					int progress = totalCount - pendingQueue.size();
					if (Looper.getMainLooper() == Looper.myLooper()) {
						owner.listener.onProgress(size, progress);
					} else {
						uiHandler.obtainMessage(SCAN_RESULT_PROGRESS, size, progress).sendToTarget();
					}
				}
				File file = readyQueue.poll();
				reportCurrent(file);
				return file;
			}
		}

		/**
		 * New subdirectories go straight to readyQueue under the lock that takeNext uses, so they
		 * are handed out before any root children still pending.
		 */
		final synchronized void enqueue(File file) {
			synchronized (readyQueue) {
				readyQueue.add(file);
			}
		}

		/** 扫描工作线程。 */
		static final class ScanWorker implements Runnable {

			private ScanTask task;
			private FileInfoProvider provider;
			private FileScanFilter filter;
			private ScanResultHandler uiHandler;

			public ScanWorker(ScanTask task) {
				this.task = task;
				this.provider = task.owner.provider;
				this.filter = task.owner.filter;
				this.uiHandler = task.owner.uiHandler;
			}

			@Override
			public final void run() {
				// Because cancelled is volatile, a worker sees a cancellation at its next
				// directory or child file.
				while (!task.owner.cancelled) {
					File root = task.takeNext();
					if (root == null) {
						break;
					}
					if (root.exists()) {
						File[] childFiles = root.listFiles();
						if (childFiles != null && childFiles.length != 0) {
							for (File file : childFiles) {
								if (task.owner.cancelled) {
									break;
								}
								FileSizeSource item = provider.inspect(file);
								if (item != null) {
									uiHandler.notifyItem(item);
								}
								if (file.isDirectory()) {
									FileScanFilter filter = this.filter;
									if (filter == null || filter.accept(file)) {
										task.enqueue(file);
									}
								}
							}
						}
					}
				}
				// Every exit from the loop, including cancellation, reaches this countdown, which
				// lets the task's await return.
				task.workerDone();
			}
		}
	}

	/** 扫描结果处理器，将结果转发到主线程的监听器。 */
	public final class ScanResultHandler extends Handler {

		public ScanResultHandler(Looper looper) {
			super(looper);
		}

		/**
		 * 通知扫描到一个文件：(线程安全)
		 *
		 * @param file the file to notify.
		 */
		public final void notifyFile(File file) {
			// On the main looper the listener is called directly; on any other thread the event
			// becomes a message that this handler's looper delivers later.
			if (Looper.getMainLooper() == Looper.myLooper()) {
				listener.onFile(file);
			} else {
				obtainMessage(SCAN_RESULT_FILE, file).sendToTarget();
			}
		}

		/**
		 * 通知扫描到一个项目。
		 *
		 * @param item the item to notify.
		 */
		public final void notifyItem(FileSizeSource item) {
			if (Looper.getMainLooper() == Looper.myLooper()) {
				listener.onItem(item);
			} else {
				obtainMessage(SCAN_RESULT_ITEM, item).sendToTarget();
			}
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				case SCAN_RESULT_FILE:
					// Events still queued after cancellation are dropped; only the cancelled
					// notice is delivered.
					if (!cancelled) listener.onFile((File) msg.obj);
					break;
				case FileScanner.SCAN_RESULT_PROGRESS:
					if (!cancelled) listener.onProgress(msg.arg1, msg.arg2);
					break;
				case SCAN_RESULT_ITEM:
					if (!cancelled) listener.onItem((FileSizeSource) msg.obj);
					break;
				case SCAN_RESULT_START:
					if (!cancelled) listener.onStart();
					break;
				case SCAN_RESULT_COMPLETE:
					if (!cancelled) listener.onComplete();
					break;
				case SCAN_RESULT_CANCELLED:
					// Process without checking cancelled
					listener.onCancelled();
					break;
			}
		}
	}

	//  _. 接口、枚举 ..................................................................

	/** 文件信息的提供器 */
	public interface FileInfoProvider {

		/**
		 * 获取文件信息。
		 *
		 * @param file 要获取其信息的文件。
		 * @return 该文件的信息。
		 */
		FileSizeSource inspect(File file);

		/**
		 * 重置相关的缓存，在扫描结束后被调用。
		 */
		void reset();
	}

	/**
	 * 提供文件大小的数据源。
	 *
	 * @see ScanListener#onItem(FileSizeSource)
	 */
	public interface FileSizeSource {
		/**
		 * @return 该项目的大小，以byte为单位。
		 */
		long getSize();
	}

	/**
	 * 扫描过程的回调事件。
	 *
	 */
	public interface ScanListener {

		/**
		 * 当扫描一个文件时回调本方法。
		 *
		 * <p>该方法的调用间隔至少1秒，并非每个文件都会回调，建议仅用于界面显示。
		 *
		 * @param file 扫描到的文件。
		 */
		void onFile(File file);

		/**
		 * 扫描到一个项目时调用此方法。
		 *
		 * @param item 扫描到的项目。
		 */
		void onItem(FileSizeSource item);

		/**
		 * 该方法用于报告扫描进度。
		 *
		 * <p>方法一般用于：绘制进度条、更新已扫描目录数等用途。
		 *
		 * @param total 所有需要扫描的目录数。
		 * @param progress 已取出扫描的目录数。
		 */
		void onProgress(int total, int progress);

		//  _. 状态 ....................................................................................

		/**
		 * 扫描开始时回调。
		 */
		void onStart();

		/**
		 * 扫描成功结束时回调。
		 */
		void onComplete();

		/**
		 * 扫描被取消时回调。
		 */
		void onCancelled();
	}

	/**
	 * 文件扫描过滤器。
	 *
	 */
	public interface FileScanFilter {

		/**
		 * 判断目录是否需要继续向下扫描。
		 *
		 * @param file 要判断的目录
		 * @return 如果该目录需要被扫描，返回true，否则返回false。
		 */
		boolean accept(File file);
	}

	// _. 属性 ................................................................

	/**
	 * 使用的线程数。
	 *
	 */
	public int threadCount = 3;

	/**
	 * 文件信息的提供器。
	 *
	 * <p>将使用该提供器提供的信息确定一个文件的大小。
	 */
	public FileInfoProvider provider;

	/**
	 * 文件扫描的过滤器。
	 *
	 * <p>此属性可能为空。
	 */
	public FileScanFilter filter;

	/** 文件扫描的监听器。 */
	public ScanListener listener;

	/** 扫描结果的处理器。 */
	public ScanResultHandler uiHandler;

	// _. 状态 ................................................................

	/** 当前的扫描操作是否被取消。 */
	public volatile boolean cancelled;

	/**
	 * 是否正在扫描，扫描结束后被设置为{@code false}。
	 */
	public boolean scanning;

	/** [子线程消息] 开始。(.what=11101) */
	private static final int SCAN_RESULT_START = 11101;

	/** [子线程消息] 结束(.what=11102)。 */
	private static final int SCAN_RESULT_COMPLETE = 11102;

	/** [子线程消息] 被取消。(.what=11103) */
	private static final int SCAN_RESULT_CANCELLED = 11103;

	/** [子线程消息] 进度。(.what=11104, .arg1={@code total}, .arg2={@code progress}) */
	private static final int SCAN_RESULT_PROGRESS = 11104;

	/** [子线程消息] 一个文件项被扫描完成。(.what=11105, .obj={@code item}) */
	private static final int SCAN_RESULT_ITEM = 11105;

	/** [子线程消息] 当前的文件。(.what=11106, .obj={@code file}) */
	private static final int SCAN_RESULT_FILE = 11106;

	// _. 构造器 ..............................................................

	/**
	 * 创建一个文件扫描器。
	 *
	 * @param provider 文件信息提供器
	 * @param listener 扫描监听器。
	 */
	public FileScanner(FileInfoProvider provider, ScanListener listener) {
		// Only provider and listener are set here; threadCount keeps its default of 3, and filter
		// may stay null.
		this.provider = provider;
		this.listener = listener;
	}
}
