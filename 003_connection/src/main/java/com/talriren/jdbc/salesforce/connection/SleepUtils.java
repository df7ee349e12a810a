package com.talriren.jdbc.salesforce.connection;

/**
 * O uso da classe SleepUtils faz a thread chamadora aguardar até que
 * o tempo determinado esteja completado!
 */
public class SleepUtils {

	ThreadSleepSafely thrSleepSafely;

	int secondsToSleep = 0;

	public SleepUtils() {

	}

	public void sleep(int _secondsToSleep) {

		try {
			secondsToSleep = _secondsToSleep;

			thrSleepSafely = new ThreadSleepSafely();
			thrSleepSafely.setName("ThreadSleepSafely");

			thrSleepSafely.start();

			thrSleepSafely.join();
		} catch (Exception ex) {
			System.out.println("Error - " + ex.toString());
		}

		thrSleepSafely = null;
	}

	private class ThreadSleepSafely extends Thread {

		@Override
		public void run() {

			try {
				// Inside this Thread subclass, sleep resolves to Thread.sleep(long), so the value
				// counts milliseconds, and sleep() blocks its caller in join until this returns.
				sleep(secondsToSleep);
			} catch (Exception ex) {

			}
		}

	}

}
