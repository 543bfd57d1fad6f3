package com.renrarix.music.ui.widgets;

/**
 * Runs updateTime on the handler's thread after a time broadcast.
 */
class DigitalClock$1$1 implements Runnable
{
	final DigitalClock$1  receiver;

	DigitalClock$1$1(DigitalClock$1 onereceiver) {
		receiver = onereceiver;
	}
	@Override
	public void run() {
		receiver.clock.updateTime();
	}
}
