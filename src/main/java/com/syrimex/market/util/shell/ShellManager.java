/*
 * Runs shell commands through one long-lived sh process. submit queues one item per line, a writer
 * thread sends each line plus an echoed end marker, and a reader thread collects standard output
 * up to that marker. One item is in flight at a time; whichever of the reader or the timeout task
 * first moves its state off 1 calls finishItem, which runs the callback and clears busy. A nonzero
 * callback result makes the writer drop the batch's remaining lines, and a timeout or I/O failure
 * replaces the singleton.
 */
package com.syrimex.market.util.shell;

import com.syrimex.market.util.Invoker;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.StringHelper;
import com.syrimex.market.util.thread.ThreadPools;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShellManager {

	public static final Pattern SU_PATTERN = Pattern.compile("\\/[A-Za-z0-9_\\/]+su");

	private volatile static ShellManager instance;
	final int pid;
	final Process process;
	final StreamReader reader;
	final StreamWriter writer;
	/**
	 * Set by the writer after sending an item and cleared by finishItem; the reader idles while it
	 * is false and the writer waits while it is true.
	 */
	volatile boolean busy = false;
	final ReentrantLock lock = new ReentrantLock();
	final Condition ready = lock.newCondition();
	volatile CmdItem currentItem;
	/**
	 * Ordered by CmdItem.compareTo, so lines leave in submission order and, within a batch, in
	 * line order.
	 */
	final BlockingQueue<CmdItem> queue = new PriorityBlockingQueue<ShellManager.CmdItem>(); // 指令队列
	// 超時檢查任務
	final ScheduledExecutorService scheduler = ThreadPools.BackgroundExecutor.getExecutor();
	volatile boolean started = false;
	final AtomicLong itemCounter = new AtomicLong(0);
	/**
	 * Together with lastWrittenId, tells the writer whether the next line of the same batch may be
	 * sent.
	 */
	volatile boolean lastOk = true;// 用来跟蹤執行結果
	volatile long lastWrittenId = -1;// 上次完成處理的條目序列 ID
	volatile long lastFailedId = -1; // 上次執行失敗的條目序列 ID
	
	/**
	 * State values in use: 0 queued, 1 written, 2 succeeded, 3 timed out (set by TimeoutTask), 4
	 * internal failure; a failed item's output is its state as text.
	 */
	private static final int COMMAND_FAILED_TIMEOUT = 1;
	private static final int COMMAND_FAILED_SHELL = 2;
	private static final int COMMAND_FAILED_RUNTIME = 3;
	private static final int COMMAND_FAILED_INTERNAL = 4;
	
	// Process[pid=30400]
	final Pattern pidPattern = Pattern.compile("Process\\[pid=(\\d+)\\]");

	public static ShellManager getInstance() {
		if (instance == null) {
			synchronized (ShellManager.class) {
				if (instance == null) {
					instance = new ShellManager();
				}
			}
		}
		return instance;
	}

	private ShellManager() {
		this("sh");
	}

	private ShellManager(String sheel) {

		Process sh = null;
		StreamReader r = null;
		StreamWriter w = null;
		int pd = 0;
		
		try {
			sh = Runtime.getRuntime().exec(sheel + "\n");
			// Process[pid=30400]
			Matcher m = pidPattern.matcher(sh.toString());
			if (m.matches()) {
				String str = m.group(1);
				if (str != null && str.length() > 0) {
					pd = Integer.parseInt(m.group(1));
				}
			}

			r = new StreamReader(sh.getInputStream());

			w = new StreamWriter(sh.getOutputStream());

		} catch (IOException e) {
			e.printStackTrace();	
		}

		process = sh;
		reader = r;
		writer = w;
		pid = pd;

	}

	/**
	 * Kills the process 1500 ms later on the scheduler and fails every item left in this
	 * instance's queue with state 4, so each of their callbacks runs with result false.
	 */
	private synchronized void destroy() {
		reader.stopped = true;
		writer.stopped = true;
		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				try {
					process.destroy();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1500, TimeUnit.MILLISECONDS);
		
		// 结束所有剩余指令
		for (CmdItem item : queue) {
			item.state.set(COMMAND_FAILED_INTERNAL);
			finishItem(item);
		}
		
		reader.interrupt();
		writer.interrupt();
		
	}
	
	/**
	 * 提交要執行的指令。多行指令按換行拆分，每一行作為一個條目加入佇列。
	 * <br>
	 * 以 su 開頭的行不寫入結束標記。
	 * <br>
	 * 回調的參數依次為：提交時的 cmdId，對應的行 ID，是否執行成功，標準輸出結果（失敗時為狀態碼）。
	 * 
	 * @param cmds 指令內容
	 * @param priority 每行指令的超時時間（毫秒）
	 * @param callback 回調
	 * @return 成功時為提交的 cmdId，失敗時為 -1
	 */
	public final long submit(final String cmds, final int priority, 
			Invoker callback) {

		Logger.debug("ShellManager", "cmd is " + cmds);
		
		// Threads start on an instance's first submit, so a shell made by reset stays idle until
		// the next submit.
		synchronized (this) {
			if (!started) {
				reader.start();
				writer.start();
				started = true;
			}
		}

		final String[] cmdStr = cmds.split("\n");
		final long id;
		int current = 0;

		// Set before any line is queued, so the count is known before the writer can finish a
		// line.
		if (callback instanceof OutputCollector) {
			((OutputCollector) callback).expectedLines = cmdStr.length;
		}

		// The queue lock keeps the increment and each CmdItem's read of itemCounter together, so
		// every line's sequence equals id.
		synchronized (queue) {
			id = itemCounter.incrementAndGet();
			for (final int b = cmdStr.length; current < b; ++current) {
				final String cmdItem = cmdStr[current];

				final CmdItem item;
				// No end marker is written for su lines, and the reader finishes them without
				// reading output.
				if (cmdItem.startsWith("su")) {
					item = new CmdItem(current, cmdItem, priority, callback, (byte) 0);
				} else {
					item = new CmdItem(current, cmdItem, priority, callback);
				}
				
				if (!queue.offer(item))
					return -1;
			}
			
		}

		return id;
	}

	/** 完成條目處理，發送回調 */
	private void finishItem(final CmdItem item) {
		boolean result = item.state.get() == 2;
		// 未成功執行時以狀態碼作為輸出
		if (!result) {
			item.output = String.valueOf(item.state.get());
			lastFailedId = item.sequence;
		}
		
		Logger.debug("ShellManager", "return result : " + result + "\titem:" + item.toString());
		// Only a return of 0 sets lastOk; a CodeTask rejects these four arguments with -1, so its
		// batch stops after the first line.
		lastOk = item.callback.invoke(item.sequence, item.id, result,
				item.output) == 0 ? true : false;
		lastWrittenId = item.sequence;
		busy = false;

	}
	
	private static synchronized void reset() {
		instance.destroy();
		instance = new ShellManager();
	}

	/**
	 * One shell line with its batch sequence, line id, timeout and callback; state moves by
	 * compare-and-set so the reader and the timeout task cannot both finish it.
	 */
	static final class CmdItem implements Comparable<CmdItem> {
		final String command; /* 指令內容。 */
		volatile Integer priority;/* 優先順序。 */
		final Integer id; 	 /* 指令對應的行 ID。 */
		final Long sequence;	/* 指令提交時的序列 ID。 */
		final Invoker callback; /* 回調函數。 */
		String output;	/* 標準輸出結果。 */
		final AtomicInteger state;/* 指令狀態。 */
		final int timeoutMs;/* 超時時間（單位：毫秒）。 */
		final boolean noEcho; /* 為 true 時不寫入結束標記。 */
		
		/** 構造函數。 */
		public CmdItem(final int lineNo, final String cmdtext, final int prio, final Invoker call) {
			super();

			command = cmdtext;
			priority = 1;
			callback = call;
			output = null;
			state = new AtomicInteger(0);// init
			// submit's priority argument is used as this line's timeout in milliseconds.
			timeoutMs = prio;
			id = lineNo;
			sequence = ShellManager.getInstance().itemCounter.get();
			noEcho = false;
		}

		public CmdItem(final int lineNo, final String cmdtext, final int prio, final Invoker call, byte noEcho) {
			super();

			command = cmdtext;
			priority = 1;
			callback = call;
			output = null;
			state = new AtomicInteger(0);// init
			timeoutMs = prio;
			id = lineNo;
			sequence = ShellManager.getInstance().itemCounter.get();
			this.noEcho = true;
		}

		/** 重寫比較函數。 */
		@Override
		public final int compareTo(final CmdItem another) {
			int rsl;

			// priority
			rsl = priority.compareTo(another.priority);

			if (rsl != 0) {
				return rsl;
			}

			// sequence
			rsl = sequence.compareTo(another.sequence);
			
			if (rsl != 0) {
				return rsl;
			}

			// id
			return id.compareTo(another.id);
		}

		@Override
		public final String toString() {
			return StringHelper.concat("CMD_ITEM[ ", command, " ", sequence, " ", id, " ",
					priority, " ", output, " ]");
		}
	}

	/**
	 * lines and lock must be set before submit, since onResult uses both; waiters on lock are
	 * woken after the last expected line or any failure.
	 */
	static final class OutputCollector extends ResultTask {
		List<String> lines;

		/**
		 * 收到最後一行的結果或執行失敗時調用 lock.notifyAll
		 * */
		Object lock;

		int expectedLines;

		@Override
		public final boolean onResult(long cmdId, int lineId, boolean result,
				String output) {
			if (result) {
				lines.add(output);
				if (lineId >= expectedLines - 1) {
					try {
						synchronized (lock) {
							lock.notifyAll();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				} else {
					return true;
				}
			} else {
				try {
					synchronized (lock) {
						lock.notifyAll();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		}
	}

	/**
	 * Polls busy every 750 ms; while an item is in flight it reads standard output up to the end
	 * marker, then claims the item by moving its state from 1 to 2.
	 */
	static final class StreamReader extends Thread {
		final BufferedReader reader;
		volatile boolean stopped;
		final StringBuilder buffer;

		public StreamReader(final InputStream stream) {
			super();
			buffer = new StringBuilder();
			reader = new BufferedReader(new InputStreamReader(stream));
			stopped = false;
		}

		@Override
		public final void run() {
			char[] buf = new char[1024];
			int length = 0;
			try {
				while (!stopped) {
					try {
						if (!ShellManager.getInstance().busy) {
							sleep(750);
							continue;
						}

						if (!ShellManager.instance.currentItem.noEcho) {
							// Reads until the marker appears or the stream ends; the chunk
							// "hello\n_____end_____\n" leaves "hello\n\n" once the 13-character
							// marker is removed.
							while ((length = reader.read(buf)) > 0) {
								final String chunk = new String(buf, 0, length);

								buffer.append(chunk);
								final int end = buffer.indexOf("_____end_____");
								if (end >= 0) {
									buffer.delete(end, end + "_____end_____".length());
									break;
								}
							}
						}

						if (ShellManager.instance.currentItem != null) {
							final CmdItem item = ShellManager.instance.currentItem;
							// If TimeoutTask already moved the state from 1 to 3, this fails and
							// the item is not finished twice.
							final boolean claimed = item.state.compareAndSet(1, 2);
							if (claimed) {
								item.output = buffer.toString();
							}
							
							if (buffer.length() > 0) {
								buffer.delete(0, buffer.length());
							}
	
							// 完成處理。
							if (claimed) {
								ShellManager.instance.finishItem(item);
							}
						}

					} catch (IOException e) {
						if (ShellManager.instance != null && 
								ShellManager.instance.currentItem != null) {
							ShellManager.instance.currentItem.state.set(COMMAND_FAILED_INTERNAL);
							Logger.debug("ShellManager", "exception type is " + COMMAND_FAILED_RUNTIME);
							ShellManager.instance.finishItem(ShellManager.instance.currentItem);
							ShellManager.reset();
						}
						
						Logger.debug("ShellManager", e.toString());
					}
				}
			} catch (Exception e) {
				Logger.debug("ShellManager", e.toString());
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes each queued line to the shell's stdin, then holds the lock until the item is finished
	 * before taking the next.
	 */
	static final class StreamWriter extends Thread {
		final BufferedOutputStream out;
		volatile boolean stopped;

		/** 構造函數。 */
		StreamWriter(OutputStream outputStream) {
			super();

			if (outputStream instanceof BufferedOutputStream) {
				out = (BufferedOutputStream) outputStream;
			} else {
				out = new BufferedOutputStream(outputStream);
			}

			stopped = false;
		}

		@Override
		public final void run() {
			CmdItem item;
			int type;
			try {
				while (!stopped) {
					item = ShellManager.getInstance().queue.take();
					
					// Once a line of this batch has finished, the next is sent only if its
					// callback returned 0; skipped items are never finished, so their callbacks do
					// not run.
					if (ShellManager.instance.lastWrittenId == item.sequence) {
						// 同一批指令的上一行回調未返回 0 時，不再寫入剩餘的行
						if (item.sequence == ShellManager.instance.lastWrittenId && ShellManager.instance.lastOk) {
							// 繼續寫入
						} else {
							Logger.debug("ShellManager", item.toString() + " don't write");
							continue;
						}
					}
					
					type = item.state.get();
					
					// Items already finished, such as those failed with state 4, are skipped; for
					// state 5 only the marker is sent.
					if (!(type == 0 || type == 5)) {
						continue;
					}

					ShellManager.instance.lock.lock();
					
					try {
						if (type == 0) {
							String line = item.command;

					        out.write(line.getBytes());
					        if (!line.endsWith("\n"))
					        	out.write("\n".getBytes());
					        
						}
						
						if (!item.noEcho) {
							out.write(StringHelper.concat("echo ", "_____end_____", "\n").getBytes());
						}

						// State 1 and currentItem are set before busy, so when the reader sees
						// busy it finds a non-null item whose compare-and-set from 1 can succeed.
						if (type == 0)
							item.state.set(1);
						
						ShellManager.instance.currentItem = item;
						ShellManager.instance.busy = true;

						ShellManager.instance.scheduler.schedule(new TimeoutTask(item), item.timeoutMs, TimeUnit.MILLISECONDS);

						out.flush();

						// await releases the lock and returns after at most 1000 ms, so busy is
						// rechecked until finishItem clears it.
						while (ShellManager.getInstance().busy)
							ShellManager.instance.ready.await(1000, TimeUnit.MILLISECONDS);
					} catch (IOException e) {
						item.state.set(COMMAND_FAILED_INTERNAL);
						
						Logger.debug("ShellManager", "exception type is " + COMMAND_FAILED_SHELL);
						ShellManager.instance.finishItem(item);
						ShellManager.reset();
						Logger.debug("ShellManager", e.toString());
					} finally {
						try {
							ShellManager.instance.lock.unlock();
						} catch (IllegalMonitorStateException e) {
							Logger.debug("ShellManager", e.toString());
						}
					}
				}
			} catch (Exception e) {
				Logger.debug("ShellManager", e.toString());
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Fails the item with output "3" only if it is still in state 1, meaning no other path
	 * finished it, then resets the shell.
	 */
	static final class TimeoutTask implements Runnable {
		private final CmdItem item;

		private TimeoutTask(final CmdItem c) {
			item = c;
		}

		@Override
		public final void run() {
			if (item.state.compareAndSet(1, 3)) {
				// 3：超時
				Logger.debug("ShellManager", "exception type is " + COMMAND_FAILED_TIMEOUT);
				ShellManager.instance.finishItem(item);
				ShellManager.reset();
			}
		}
	}

}
