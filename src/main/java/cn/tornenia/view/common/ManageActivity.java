/*
 * Keeps static app-wide maps of activities, keyed by a name the caller chooses, and of Handlers,
 * keyed by the activity's simple class name, so other code can reach a screen or post to it.
 */
package cn.tornenia.view.common;

import android.app.Activity;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * 此类是用来管理所有的activity的公共类，所有的activity都需要放到这个map中进行管理
 */
public class ManageActivity {
	private static HashMap<String, Activity> allActiviy = new HashMap<String, Activity>();
	private static HashMap<String, Handler> handlerMaps = new HashMap<String, Handler>();

	/**
	 * Adding a name that is already present finishes the stored activity before replacing it, so
	 * at most one activity per name stays registered.
	 */
	public static void addActiviy(String name, Activity act) {
		if (allActiviy.containsKey(name)) {
			Activity activity = allActiviy.get(name);
			activity.finish();
		}
		allActiviy.put(name, act);
	}

	public static Activity getActivity(String name) {
		return allActiviy.get(name);
	}

	public static Map<String, Activity> getAllActivities() {
		return allActiviy;
	}

	public static void registerHander(Activity activity, Handler handler) {
		String actName = activity.getClass().getSimpleName();
		if (handlerMaps.containsKey(actName)) {
			handlerMaps.remove(actName);
		}

		handlerMaps.put(actName, handler);
	}
	
	/**
	 * The key must be the simple class name, as registerHander stores it.
	 */
	public static Handler getHandler(String activityClassName) {
		return handlerMaps.get(activityClassName);
	}
	
}
