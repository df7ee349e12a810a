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
			if (ex instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
		}

		thrSleepSafely = null;
	}

	private class ThreadSleepSafely extends Thread {

		@Override
		public void run() {

			try {
				// Inside this Thread subclass, sleep resolves to Thread.sleep(long), which counts
				// milliseconds, and sleep() blocks its caller in join until this returns.
				sleep(secondsToSleep * 1000L);
			} catch (Exception ex) {

			}
		}

	}

}
