/*
 * Formats epoch times and Date values as strings, parses date strings back to epoch seconds, and
 * builds Chinese relative-time labels for several screens. Most long-taking methods treat the
 * value as seconds and multiply by 1000; formatLongDate alone takes milliseconds. Each
 * relative-label method follows the same path: it places "now" (SysInfo.getCurrentTime, treated as
 * seconds) and the target in Calendars, truncates both to local midnight with setTimeToMidnight,
 * turns the difference into whole days with millisecondsToDays, and then picks a label from the
 * day count and, within the same day, from the seconds elapsed. Every call builds its own
 * SimpleDateFormat.
 */
package cn.tornenia.common.util;

import cn.tornenia.common.SysInfo;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtility {

	public final static String PATTERN1 = "yyyy-MM-dd HH:mm:ss";// 完整时间
	public final static String PATTERN2 = "MM-dd HH:mm:ss";// 带分时间
	public final static String PATTERN3 = "MM-dd HH:mm";// 带分时间
	/**
	 * EEE renders the day-of-week name in the JVM's default locale.
	 */
	public final static String PATTERN4 = "yyyy-MM-dd EEE HH:mm";

	public static String format(Date date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PATTERN1);
		return simpleDateFormat.format(date);
	}

	public static String format(Date date, String format) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.format(date);
	}

	static SimpleDateFormat simpleDateFormat;

	/**
	 * lDate is in epoch seconds and iType picks the precision: 0 day, 1 hour, 2 minute, 3 second.
	 * iType must be 0 to 3, otherwise simpleDateFormat stays null and the format call throws
	 * NullPointerException.
	 */
	public static String getStrDate(long lDate, int iType) {
		// Seconds to milliseconds, e.g. 1700000000 becomes 1700000000000.
		Date date = new Date((lDate * 1000));
		SimpleDateFormat simpleDateFormat = null;
		switch (iType) {
		case 0:
			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			break;
		case 1:
			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH");
			break;
		case 2:
			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			break;
		case 3:
			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			break;
		default:
			break;
		}

		return simpleDateFormat.format(date);
	}

	public static String getStrDate(long lDate) {
		return getStrDate(lDate, 3);
	}

	/**
	 * Unlike the getStrDate overloads, lDate here is already in milliseconds. A new formatter
	 * is created for each call.
	 */
	public static String formatLongDate(long lDate, String format) {
		Date date = new Date(lDate);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.format(date);
	}

	/**
	 * lDate is seconds here, unlike formatLongDate with the same parameter types except the first.
	 */
	public static String getStrDate(long lDate, String format) {
		Date date = new Date(lDate * 1000);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.format(date);
	}

	public static String getStrDate(Date date, String format) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.format(date);
	}

	/**
	 * 获取当前年份
	 **/
	public static String getCurrentYear() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy");
		return df.format(new Date());
	}

	public static String getCurrentDate() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(new Date());
	}

	public static String getCurrentDateTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date());
	}

	/**
	 * 获取指定日期的时间（秒）
	 **/
	public static long getLongDate(String strDate) {
		// java.sql.Date.valueOf accepts only yyyy-[m]m-[d]d and throws IllegalArgumentException
		// otherwise. The result is local midnight of that day, reduced to seconds.
		Date date = java.sql.Date.valueOf(strDate);
		return (date.getTime() / 1000);
	}

	/**
	 * 获取指定日期的时间（秒）
	 * 
	 * @param iType
	 *            0 : "2012-10-14"以天为单位的格式 ,1 :"yyyy-MM-dd HH:mm:ss" 以秒为单位的格式
	 **/
	public static Long getLongDate(String strDate, int iType) {
		// Stays null for any iType other than 0 or 1, so such callers get null rather than an
		// exception.
		Long retDate = null;
		switch (iType) {
		case 0:
			retDate = getLongDate(strDate);
			break;
		case 1:
			// Timestamp.valueOf needs yyyy-[m]m-[d]d hh:mm:ss[.f...]. Any fraction of a second is
			// dropped by the integer division.
			retDate = (new Long(Timestamp.valueOf(strDate).getTime()) / 1000);
			break;
		default:
			break;
		}
		return retDate;
	}

	/**
	 * @param now
	 *            日期
	 * @param returnDate
	 *            要返回的时间
	 * @return 两个日期之间相隔的天数
	 */
	public static int daysBetween(Date now, Date returnDate) {
		// Counts calendar days, not elapsed time. Both dates are truncated to midnight first, so
		// now at 01:00 and returnDate at 23:00 the previous evening give 1, although only two
		// hours apart. The result is positive when now is later.
		Calendar cNow = Calendar.getInstance();
		Calendar cReturnDate = Calendar.getInstance();
		cNow.setTime(now);
		cReturnDate.setTime(returnDate);
		setTimeToMidnight(cNow);
		setTimeToMidnight(cReturnDate);
		long todayMs = cNow.getTimeInMillis();
		long returnMs = cReturnDate.getTimeInMillis();
		long intervalMs = todayMs - returnMs;
		return millisecondsToDays(intervalMs);
	}

	/**
	 * @param returnDate
	 *            要返回的时间
	 * @return 根据与当前相隔的时间转换为相应的描述，如：刚刚、n分钟前、昨天等
	 */
	public static String getDefineTime(Date returnDate) {
		String defineTime = null;
		// Kept in seconds so it can be subtracted from SysInfo.getCurrentTime below.
		long ReturnSeconds = returnDate.getTime() / 1000;
		Calendar cNow = Calendar.getInstance();
		Calendar cReturnDate = Calendar.getInstance();
		cNow.setTime(new Date(SysInfo.getCurrentTime() * 1000L));
		cReturnDate.setTime(returnDate);
		setTimeToMidnight(cNow);
		setTimeToMidnight(cReturnDate);
		long todayMs = cNow.getTimeInMillis();
		long returnMs = cReturnDate.getTimeInMillis();
		// 0 days uses the seconds rule below, 1 gives 昨天, 2 to 364 give MM-dd. Anything else,
		// including a later day (negative count), gives the full date.
		long days = millisecondsToDays(todayMs - returnMs);
		if (days == 0) {
			// Example: now 10:30:00, target 10:25:00, 300 s, so n = 5 and the label is "5分钟前". A
			// target at 09:00 gives 5400 s, which is at least 600, so it is shown as "09:00".
			long itercalSecond = SysInfo.getCurrentTime() - ReturnSeconds;
			if (itercalSecond < 60) {
				defineTime = "刚刚";
			} else if (itercalSecond >= 60 && itercalSecond < 600) {
				int n = (int) itercalSecond / 60;
				defineTime = String.valueOf(n) + "分钟前";
			} else if (itercalSecond >= 600 && itercalSecond < 24 * 3600) {
				defineTime = format(new Date(ReturnSeconds * 1000), "HH:mm");
			}
		} else if (days >= 1 && days < 2) {
			defineTime = "昨天";
		} else if (days >= 2 && days < 365) {
			defineTime = format(new Date(ReturnSeconds * 1000), "MM-dd");
		} else {
			defineTime = format(new Date(ReturnSeconds * 1000), "yyyy-MM-dd");
		}

		return defineTime;

	}

	/**
	 * Same scheme with chat thresholds. Exactly 60 s still counts as 刚刚, minutes run up to one
	 * hour, and later same-day times get a 今天 prefix. Days 2 to 7 show the weekday. Anything else,
	 * including future days, shows the full Chinese date.
	 */
	public static String getDefineTimeInChat(long ReturnSeconds) {
		String defineTime = null;
		Calendar cNow = Calendar.getInstance();
		Calendar cReturnDate = Calendar.getInstance();
		cNow.setTime(new Date(SysInfo.getCurrentTime() * 1000L));
		cReturnDate.setTime(new Date(ReturnSeconds * 1000));
		setTimeToMidnight(cNow);
		setTimeToMidnight(cReturnDate);
		long todayMs = cNow.getTimeInMillis();
		long returnMs = cReturnDate.getTimeInMillis();
		long days = millisecondsToDays(todayMs - returnMs);
		if (days == 0) {
			long itercalSecond = SysInfo.getCurrentTime() - ReturnSeconds;
			if (itercalSecond <= 60) {
				defineTime = "刚刚";
			} else if (itercalSecond > 60 && itercalSecond < 60 * 60) {
				int n = (int) itercalSecond / 60;
				defineTime = String.valueOf(n) + "分钟前";
			} else if (itercalSecond >= 60 * 60 && itercalSecond < 24 * 3600) {
				defineTime = "今天" + format(new Date(ReturnSeconds * 1000), "HH:mm");
			}
		} else if (days >= 1 && days < 2) {
			defineTime = "昨天 " + format(new Date(ReturnSeconds * 1000), "HH:mm");
		} else if (days >= 2 && days <= 7) {
			defineTime = format(new Date(ReturnSeconds * 1000), "EEE HH:mm");
		} else {
			defineTime = format(new Date(ReturnSeconds * 1000), "yyyy年MM月dd日  HH:mm");
		}

		return defineTime;
	}

	/**
	 * Only the day distance matters here. Today gives 今天HH:mm, 1 to 365 days give MM-dd, and
	 * anything else, including future days, gives yy-MM-dd.
	 */
	public static String getDefineTimeInMsgList(long ReturnSeconds) {
		String defineTime;
		Calendar cNow = Calendar.getInstance();
		Calendar cReturnDate = Calendar.getInstance();
		cNow.setTime(new Date(SysInfo.getCurrentTime() * 1000L));
		cReturnDate.setTime(new Date(ReturnSeconds * 1000));
		setTimeToMidnight(cNow);
		setTimeToMidnight(cReturnDate);
		long todayMs = cNow.getTimeInMillis();
		long returnMs = cReturnDate.getTimeInMillis();
		long days = millisecondsToDays(todayMs - returnMs);

		if (days == 0) {
			defineTime = "今天" + format(new Date(ReturnSeconds * 1000), "HH:mm");
		} else if (days >= 1 && days <= 365) {
			defineTime = format(new Date(ReturnSeconds * 1000), "MM-dd");
		} else {
			defineTime = format(new Date(ReturnSeconds * 1000), "yy-MM-dd");
		}

		return defineTime;
	}

	/**
	 * Like getDefineTimeInChat, except that 60 s already counts as minutes and days 2 to 364 show
	 * MM月dd日 HH:mm without the year.
	 */
	public static String getDefineTimeInDynamic(long ReturnSeconds) {
		String defineTime = null;
		Calendar cNow = Calendar.getInstance();
		Calendar cReturnDate = Calendar.getInstance();
		cNow.setTime(new Date(SysInfo.getCurrentTime() * 1000L));
		cReturnDate.setTime(new Date(ReturnSeconds * 1000));
		setTimeToMidnight(cNow);
		setTimeToMidnight(cReturnDate);
		long todayMs = cNow.getTimeInMillis();
		long returnMs = cReturnDate.getTimeInMillis();
		long days = millisecondsToDays(todayMs - returnMs);
		if (days == 0) {
			long itercalSecond = SysInfo.getCurrentTime() - ReturnSeconds;
			if (itercalSecond < 60) {
				defineTime = "刚刚";
			} else if (itercalSecond >= 60 && itercalSecond < 60 * 60) {
				int n = (int) itercalSecond / 60;
				defineTime = String.valueOf(n) + "分钟前";
			} else if (itercalSecond >= 60 * 60 && itercalSecond < 24 * 3600) {
				defineTime = format(new Date(ReturnSeconds * 1000), "HH:mm");
			}
		} else if (days >= 1 && days < 2) {
			defineTime = "昨天 " + format(new Date(ReturnSeconds * 1000), "HH:mm");
		} else if (days >= 2 && days < 365) {
			defineTime = format(new Date(ReturnSeconds * 1000), "MM月dd日 HH:mm");
		} else {
			defineTime = format(new Date(ReturnSeconds * 1000), "yyyy年MM月dd日  HH:mm");
		}

		return defineTime;
	}

	/**
	 * Same rules and labels as getDefineTime(Date), but the target is given directly in epoch
	 * seconds.
	 */
	public static String getDefineTime(long ReturnSeconds) {
		String defineTime = null;
		Calendar cNow = Calendar.getInstance();
		Calendar cReturnDate = Calendar.getInstance();
		cNow.setTime(new Date(SysInfo.getCurrentTime() * 1000L));
		cReturnDate.setTime(new Date(ReturnSeconds * 1000));
		setTimeToMidnight(cNow);
		setTimeToMidnight(cReturnDate);
		long todayMs = cNow.getTimeInMillis();
		long returnMs = cReturnDate.getTimeInMillis();
		long days = millisecondsToDays(todayMs - returnMs);
		if (days == 0) {
			long itercalSecond = SysInfo.getCurrentTime() - ReturnSeconds;
			if (itercalSecond < 60) {
				defineTime = "刚刚";
			} else if (itercalSecond >= 60 && itercalSecond < 600) {
				int n = (int) itercalSecond / 60;
				defineTime = String.valueOf(n) + "分钟前";
			} else if (itercalSecond >= 600 && itercalSecond < 24 * 3600) {
				defineTime = format(new Date(ReturnSeconds * 1000), "HH:mm");
			}
		} else if (days >= 1 && days < 2) {
			defineTime = "昨天";
		} else if (days >= 2 && days < 365) {
			defineTime = format(new Date(ReturnSeconds * 1000), "MM-dd");
		} else {
			defineTime = format(new Date(ReturnSeconds * 1000), "yyyy-MM-dd");
		}

		return defineTime;

	}
	
	/**
	 * ReturnSeconds is multiplied by 1000 and subtracted from SysInfo.getCurrentTime(), so it is
	 * handled as seconds here.
	 */
	public static String getDefineTimeInUserBy(long ReturnSeconds) {
		String defineTime = null;
		Calendar cNow = Calendar.getInstance();
		Calendar cReturnDate = Calendar.getInstance();
		long currentMillis = SysInfo.getCurrentTime() *1000L;
		cNow.setTime(new Date(currentMillis));
		cReturnDate.setTime(new Date(ReturnSeconds * 1000));
		setTimeToMidnight(cNow);
		setTimeToMidnight(cReturnDate);
		long todayMs = cNow.getTimeInMillis();
		long returnMs = cReturnDate.getTimeInMillis();
		long days = millisecondsToDays(todayMs - returnMs);
		// Logs the computed day count on every call.
		LogUtil.info("DateUtility","days = " + days);
		if (days == 0) {
			long itercalSecond = SysInfo.getCurrentTime() -  ReturnSeconds;
			// A target later today gives a negative difference, which also falls into this branch.
			if (itercalSecond <= 60 *60) {
				defineTime = "1小时内";
			} else if (itercalSecond > 60 * 60 && itercalSecond <= 24 * 3600) {
				// itercalSecond / 3600 is long division, so it truncates before Math.floor. For
				// example 5400 s gives 1 and the label "1小时前".
				int n = (int) Math.floor(itercalSecond / 3600);
				defineTime = String.valueOf(n) + "小时前";
			} 
		} else if (days >= 1 && days <= 7) {
			defineTime = "1周前";
		} 
		else if(days > 7)
		{
			// Only days above 7 reach here. A target on a later day matches no branch, so null is
			// returned.
			int n = (int) days;
			defineTime = String.valueOf(n) + "天前";
		}
		
 
		return defineTime;

	}
	
	public static String getDefineTimeGroupMemberSort(long ReturnSeconds) {
	    String s;
	    // Zero is mapped straight to the oldest label without any date arithmetic.
	    if (ReturnSeconds == 0) {
	        return "30天前";
	    }
        Calendar cNow = Calendar.getInstance();
        Calendar cReturnDate = Calendar.getInstance();
        long currentMillis = SysInfo.getCurrentTime() *1000L;
        cNow.setTime(new Date(currentMillis));
        cReturnDate.setTime(new Date(ReturnSeconds * 1000));
        setTimeToMidnight(cNow);
        setTimeToMidnight(cReturnDate);
        long todayMs = cNow.getTimeInMillis();
        long returnMs = cReturnDate.getTimeInMillis();
        long days = millisecondsToDays(todayMs - returnMs);
        if (days >= 0 && days < 1) {
            long itercalSecond = SysInfo.getCurrentTime() -  ReturnSeconds;
            if (itercalSecond < 60) {
                s = "刚刚";
            } else if (itercalSecond < 60 * 60) {
                // 150 s gives 2, so the label is "2分钟前".
                int n = (int) Math.floor(itercalSecond / 60);
                s = String.valueOf(n) + "分钟前";
            } else {
                int n = (int) Math.floor(itercalSecond / 3600);
                s = String.valueOf(n) + "小时前";
            }
        } else if (days < 30) {
            int n = (int) days;
            s = String.valueOf(n) + "天前";
        } else {
            s = "30天前";
        }
        return s;
	}
	
	//离现在最近一次更新的时间
	public static String getDefineTimeInRefresh(long ReturnSeconds) {
		String defineTime = "";
		Calendar cNow = Calendar.getInstance();
		Calendar cReturnDate = Calendar.getInstance();
		cNow.setTime(new Date(SysInfo.getCurrentTime() * 1000L));
		cReturnDate.setTime(new Date(ReturnSeconds * 1000));
		setTimeToMidnight(cNow);
		setTimeToMidnight(cReturnDate);
		long todayMs = cNow.getTimeInMillis();
		long returnMs = cReturnDate.getTimeInMillis();
		long days = millisecondsToDays(todayMs - returnMs);
		if (days == 0) {
			long itercalSecond = SysInfo.getCurrentTime() - ReturnSeconds;
			// 0 to 60 s inclusive reads as one minute. A target later today (negative difference)
			// matches nothing, so the initial "" is returned.
			if (itercalSecond >= 0 && itercalSecond <= 60) {
				defineTime = "1分钟前";
			} else if (itercalSecond > 60 && itercalSecond < 60 * 60) {
				// itercalSecond / 60 is long division, so 90 s yields 1 before Math.ceil sees it.
				int n = (int) Math.ceil(itercalSecond / 60);
				defineTime = String.valueOf(n) + "分钟前";
			} else if (itercalSecond >= 60 * 60 && itercalSecond < 24 * 3600) {
				defineTime = "今天"
						+ format(new Date(ReturnSeconds * 1000), "HH:mm");
			}
		} else if (days >= 1 && days < 2) {
			defineTime = "昨天 " + format(new Date(ReturnSeconds * 1000), "HH:mm");
		} else if (days >= 2 && days <= 7) {
			defineTime = format(new Date(ReturnSeconds * 1000), "EEE HH:mm");
		} else if(days>7 && days<365){
			// Days 8 to 364 are shown as a plain day count, e.g. "30天前".
			defineTime = String.valueOf(days) + "天前";
		}else{
			// Whole years by integer division, e.g. 800 days gives 800 / 365 = 2, so the label is
			// "2年前".
			defineTime = String.valueOf((int)Math.floor(days)/365) + "年前";
		}
		return defineTime;
	}
	
	/**
	 * 1000 * 86400 = 86,400,000 fits in an int. Truncates toward zero, e.g. 172,800,000 ms gives
	 * 2. Callers pass differences between two midnights, so the input is normally a whole number
	 * of days.
	 */
	private static int millisecondsToDays(long intervalMs) {
		return (int) (intervalMs / (1000 * 86400));
	}

	/**
	 * Hour, minute, second and millisecond are all cleared.
	 */
	private static void setTimeToMidnight(Calendar calendar) {
		// Uses the calendar's own time zone, so "day" means a local calendar day. Subtracting two
		// truncated calendars then compares dates only.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}
}
