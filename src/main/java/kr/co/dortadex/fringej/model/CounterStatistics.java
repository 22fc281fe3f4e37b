package kr.co.dortadex.fringej.model;

import android.content.SharedPreferences;

import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.HoloEverywhere;
import org.holoeverywhere.app.Activity;

/**
 * Keeps three view counters in a private preferences file; they add up locally until a send
 * succeeds and are cleared then.
 */
public class CounterStatistics {
	
	public static enum Status
	{
		YOURCARD,
		JCARD,
		MYFRINGE
	}
	
	private final static String KEY = "fringej3_user-counter-statistics";
	
	public int yourcard;
	public int jcard;
	public int myfringe;
	
	private final static String COUNTER_STATISTICS_YOURCARD = "counter_statistics_yourcard";
	private final static String COUNTER_STATISTICS_JCARD = "counter_statistics_jcard";
	private final static String COUNTER_STATISTICS_MYFRINGE = "counter_statistics_myfringe";
	
	/**
	 * Writes all three counters in one commit, so they are stored together; returns false if the
	 * commit fails.
	 */
	public static boolean counterStatistics_save(CounterStatistics counter, Activity ctx)
	{
		android.content.SharedPreferences.Editor editor = ctx.getSharedPreferences(HoloEverywhere.PreferenceImpl.XML, KEY, 0).edit();
		
		editor.putInt(COUNTER_STATISTICS_YOURCARD, counter.yourcard);
		editor.putInt(COUNTER_STATISTICS_JCARD, counter.jcard);
		editor.putInt(COUNTER_STATISTICS_MYFRINGE, counter.myfringe);
		
		return editor.commit();
	}
	
	/**
	 * A counter that was never stored, or was cleared, comes back as 0.
	 */
	public static CounterStatistics counterStatistics_restore(Activity ctx){
		SharedPreferences pref = ctx.getSharedPreferences(HoloEverywhere.PreferenceImpl.XML, KEY, 0);
		CounterStatistics counter = new CounterStatistics();
		counter.yourcard = pref.getInt(COUNTER_STATISTICS_YOURCARD, 0);
		counter.jcard = pref.getInt(COUNTER_STATISTICS_JCARD, 0);
		counter.myfringe = pref.getInt(COUNTER_STATISTICS_MYFRINGE, 0);
		
		return counter;
	}
	
	public static boolean clear(Activity ctx){
		android.content.SharedPreferences.Editor editor = ctx.getSharedPreferences(HoloEverywhere.PreferenceImpl.XML, KEY, 0).edit();
		
		editor.clear();
		
		return editor.commit();
	}
	
	/**
	 * Does a read, an increment and a write under the class lock, so threads calling at once do
	 * not lose a count. A null status changes nothing.
	 */
	public static synchronized void updateCounterStatistics(Activity ctx, Status status){
		if(status != null){
			CounterStatistics counter = counterStatistics_restore(ctx);
			
			switch(status){
			case YOURCARD:
				counter.yourcard++;
				break;
				
			case JCARD:
				counter.jcard++;
				break;
				
			case MYFRINGE:
				counter.myfringe++;
				break;
			}
			
			counterStatistics_save(counter, ctx);
		}
	}
	
	private static synchronized void subtractSent(Activity ctx, CounterStatistics sent){
		CounterStatistics now = counterStatistics_restore(ctx);
		now.yourcard = Math.max(0, now.yourcard - sent.yourcard);
		now.jcard = Math.max(0, now.jcard - sent.jcard);
		now.myfringe = Math.max(0, now.myfringe - sent.myfringe);
		counterStatistics_save(now, ctx);
	}
	
	/**
	 * 조회수를 1 올린 뒤 누적된 조회수를 서버에 전송하는 로직
	 * @param _activity
	 * @param status
	 */
	public static void serverUpdateCounterStatistics(final Activity _activity
													, final Status status){
		// Runs on a new thread because the HTTP call blocks; the activity given is used from that
		// thread.
		new Thread(new Runnable(){
			@Override
			public void run() {
				// The increment is stored before sending, so if the send fails the view stays
				// counted and goes with the next send.
				updateCounterStatistics(_activity, status);
				
				CounterStatistics counter = counterStatistics_restore(_activity);
				
				// The format order is jcard, yourcard, myfringe, matching JCNT, UCNT and MCNT;
				// changing it swaps the totals on the server.
				String checkServerUrl = String.format("http://" + Utils.SERVER_HOST + ":25110/Main.jsp?COMMAND=SET_VIEW_COUNT&OS=0&JCNT=%s&UCNT=%s&MCNT=%s", counter.jcard,
						counter.yourcard, counter.myfringe);
				
				Utils.Log("INTRO_VIEWCOUNT_URL = " + checkServerUrl);
				
				String resc = HttpConnect.checkServer(checkServerUrl);
	    		String rescToast = Utils.ServerResponseToastMessage(_activity, resc);
	    		// Only the RESP_003 reply takes the sent counts off the counters; on any other reply
	    		// they remain and are sent again in total next time.
	    		if(rescToast.equals("RESP_003")){
	    			//서버 등록 완료 하면 clear
	    			Utils.Log("서버에 뷰카운트 등록 완료");

	    			// Only the counts that were sent are taken off, so views counted meanwhile
	    			// are kept.
	    			subtractSent(_activity, counter);
	    		}
	    		else{
	    			Utils.Log("서버에 뷰카운트 등록 실패");
	    		}
			}
		}).start();
	}
	
	/**
	 * 누적된 조회수를 서버에 전송하는 로직
	 * @param _activity
	 */
	public static void serverUpdateCounter(final Activity _activity){
		// Sends the stored totals as they are, with no increment, for example to flush counts left
		// by an earlier failed send.
		new Thread(new Runnable(){
			@Override
			public void run() {
				CounterStatistics counter = counterStatistics_restore(_activity);
				
				String checkServerUrl = String.format("http://" + Utils.SERVER_HOST + ":25110/Main.jsp?COMMAND=SET_VIEW_COUNT&OS=0&JCNT=%s&UCNT=%s&MCNT=%s", counter.jcard,
						counter.yourcard, counter.myfringe);
				
				Utils.Log("INTRO_VIEWCOUNT_URL = " + checkServerUrl);
				
				String resc = HttpConnect.checkServer(checkServerUrl);
	    		String rescToast = Utils.ServerResponseToastMessage(_activity, resc);
	    		if(rescToast.equals("RESP_003")){
	    			//서버 등록 완료 하면 clear
	    			Utils.Log("서버에 뷰카운트 등록 완료");

	    			subtractSent(_activity, counter);
	    		}
	    		else{
	    			Utils.Log("서버에 뷰카운트 등록 실패");
	    		}
			}
		}).start();
	}
}
