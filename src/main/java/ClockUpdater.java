import java.util.Calendar;
import java.util.Date;

/**
 * Keeps the canvas clock text current by polling once a minute on its own thread, started by the
 * constructor and ended by stop.
 */
final class ClockUpdater implements Runnable {

	private final BouncingCanvas  screen;
	private int hour = 0;
	private int minute = 0;
	private Date date = null;
	private Calendar calendar = null;
	private Thread thread = null;

	public ClockUpdater(BouncingCanvas screen) {

		this.screen = screen;

		date = new Date();
		calendar = Calendar.getInstance();
		calendar.setTime(date);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		// Minutes under ten get a leading zero, so 9 and 5 show as "9:05".
		BouncingCanvas.setTimeText(screen, hour + ":" + ((minute < 10) ? ("0" + minute) : ("" + minute)));
		// Calendar.MONTH is zero-based, hence the +1.
		BouncingCanvas.setDateText(screen, calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR));
		// The object size follows the date string, which is the wider of the two lines.
		BouncingCanvas.setObjectWidth(screen, BouncingCanvas.getFont(screen).stringWidth(BouncingCanvas.getDateText(screen)));
		BouncingCanvas.setObjectHeight(screen, BouncingCanvas.getFont(screen).getHeight());

		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Clears the thread field, so run leaves its loop when it next wakes.
	 */
	final void stop() {
		thread = null;
	}

	public final void run() {

		// Loops only while the thread field still refers to this thread.
		while (Thread.currentThread() == thread) {

			try {

				// The sleep is not aligned to minute boundaries, so the time shown can lag by up
				// to a minute.
				Thread.sleep(60000L);
				date.setTime(System.currentTimeMillis());
				calendar.setTime(date);
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				minute = calendar.get(Calendar.MINUTE);
				
				// The date text is rebuilt only on a wake-up that reads 00:00 or 12:00.
				if (hour == 12 || hour == 0) {
					if (minute == 0) {
						BouncingCanvas.setDateText(screen, calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR));
					}
				}

				if (minute == 5) {
					// now refresh RAM
					System.gc();
				}

				BouncingCanvas.setTimeText(screen, hour + ":" + ((minute < 10) ? ("0" + minute) : ("" + minute)));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
