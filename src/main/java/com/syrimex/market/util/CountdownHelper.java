/*
 * Runs a one-second countdown on a TextView. While seconds remain, each tick shows the formatted
 * count, disables the view, notifies the listener and schedules the next tick through a
 * main-looper Handler. At zero the tick restores the idle text, re-enables the view and reports
 * finish. Callers set remainingSeconds before calling tick; the constructor leaves it at 0, so an
 * immediate tick goes straight to reset.
 */
package com.syrimex.market.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 倒计时辅助类。
 *
 */
public final class CountdownHelper {

	// _. 嵌套类 ..............................................................
	
	/** 定时器消息处理器。 */
	public static final class TickHandler extends Handler {

		/** 弱内存引用至目标对象。 */
		private WeakReference<CountdownHelper> owner;

		/**
		 * 创建实例。
		 *
		 * <p>通过{@link WeakReference}指向宿主对象 {@link CountdownHelper}，避免Handler持有宿主。
		 *
		 * @param owner 维护此{@link Handler}对象的{@link CountdownHelper}
		 */
		private TickHandler(CountdownHelper owner) {
			super(Looper.getMainLooper());
			// Holding the helper weakly lets it be collected while a delayed tick is still queued;
			// that message is then ignored.
			this.owner = new WeakReference<CountdownHelper>(owner);
		}

		@Override
		public final void handleMessage(Message msg) {
			CountdownHelper countdown = owner.get();
			if (countdown != null) {
				switch (msg.what) {
				case HANDLER_WHAT_TICK:
					countdown.tick();
					break;
				default:
					break;
				}
			}
		}

		/**
		 * 取消所有待执行的倒计时消息。
		 *
		 * @param tickHandler 需要取消消息的处理器。
		 */
		public static void cancel(TickHandler tickHandler) {
			// This only removes queued ticks; reset is not called, so the view keeps its counting
			// text and stays disabled.
			tickHandler.removeMessages(HANDLER_WHAT_TICK);
		}
	}

	/**
	 * 脉冲、结束事件回调接口。
	 *
	 */
	public interface TickListener {

		/**
		 * 回调事件：每次倒计时脉冲时。
		 */
		void onTick();

		/**
		 * 回调事件：从倒计时状态恢复到空闲态后。
		 */
		void onFinish();
	}

	// _. 属性 ................................................................

	/** 当前剩余时间，单位：秒(s) */
	public int remainingSeconds;
	/** 总倒计时时间，单位：秒(s) */
	public int totalSeconds;
	/** 倒计时过程中的脉冲、结束监听器 */
	public TickListener listener;

	/**
	 * 调用了{@link #tick()}之后发送的消息，其{@code .what}值是该属性的值。
	 */
	private static final int HANDLER_WHAT_TICK = 1002;

	/** 倒计时所维护的文字TextView控件。 */
	private TextView textView;

	/** 在空闲状态下{@link TextView}控件所显示的文字。 */
	private String idleText;

	/** 该字段是用于当处于倒计时状态时，需要显示的文字(即秒格式化字符串)。 */
	private String countingFormat;

	/**
	 * 将{@link #tick()}需要的消息进行发送到主线程的句柄。
	 */
	public TickHandler handler;

	public CountdownHelper(TextView textView, String idleText, String countingFormat) {
		this.totalSeconds = 60;
		this.remainingSeconds = 0;
		this.textView = textView;
		this.idleText = idleText;
		this.countingFormat = countingFormat;
		this.handler = new TickHandler(this);
	}

	/**
	 * 进行倒计时的脉动。
	 *
	 * <p>剩余秒数大于0时，将TextView的文字设置为格式化的倒计时并禁用它，剩余秒数减一，并在1秒后再次调用本方法。
	 *
	 * <p>如果当前剩余秒数（{@link #remainingSeconds}）已经为0，则调用{@link #reset()}。
	 *
	 */
	public final void tick() {
		if (remainingSeconds > 0) {
			textView.setText(String.format(countingFormat, remainingSeconds));
			textView.setEnabled(false);

			// 回调
			if (listener != null) listener.onTick();

			// The count drops only after it is shown, so remainingSeconds 3 shows 3, 2 and 1 on
			// three ticks, and the fourth tick, about three seconds in, resets.
			remainingSeconds--;
			handler.sendEmptyMessageDelayed(HANDLER_WHAT_TICK, 1000);
		} else {
			reset();
		}
	}

	/**
	 * 对倒计时显示进行重置。
	 *
	 * <br>将{@link TextView}的文字设置为{@link #idleText}，并将其恢复为“可用”，然后回调{@link TickListener#onFinish()}。
	 *
	 */
	public final void reset() {
		textView.setText(idleText);
		textView.setEnabled(true);

		if (listener != null) listener.onFinish();
	}
}
