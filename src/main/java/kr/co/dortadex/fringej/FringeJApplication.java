/*
 * Sets up app-wide state. A static initializer picks the HoloEverywhere preference storage and
 * maps each dark, light and mixed theme, plain and fullscreen, to a style before any activity is
 * created. onCreate then configures the shared ImageLoader singleton once for the process. The
 * class also holds a single MessageSender slot that other components set and read, so an incoming
 * chat push can be handed to whichever screen registered last.
 */
package kr.co.dortadex.fringej;

import android.graphics.Bitmap;
import android.os.Build;

import com.nostra13.example.universalimageloader.downloader.ExtendedImageDownloader;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

import org.holoeverywhere.HoloEverywhere;
import org.holoeverywhere.ThemeManager;
import org.holoeverywhere.app.Application;

public class FringeJApplication extends Application {
	
	/**
	 * Null until a screen registers, and readers such as the push service check for null before
	 * use.
	 */
	private MessageSender mSender;
	
	
	static {
		if (BuildConfig.DEBUG) {
			HoloEverywhere.DEBUG = true;
		}
		HoloEverywhere.PREFERENCE_IMPL = HoloEverywhere.PreferenceImpl.JSON;

		// The default is the mixed theme. On API 8 and later the fullscreen modifier is added,
		// which is why each base theme also gets a mapping combined with FULLSCREEN below.
		ThemeManager.setDefaultTheme(ThemeManager.MIXED);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			ThemeManager.modify(ThemeManager.FULLSCREEN);
		}

		ThemeManager.map(ThemeManager.DARK, R.style.Holo_EveryWhere_Theme);
		ThemeManager.map(ThemeManager.LIGHT, R.style.Holo_EveryWhere_Theme_Light);
		ThemeManager.map(ThemeManager.MIXED, R.style.Holo_EveryWhere_Theme_Light_DarkActionBar);

		ThemeManager.map(ThemeManager.DARK | ThemeManager.FULLSCREEN, R.style.Holo_EveryWhere_Theme_Fullscreen);
		ThemeManager.map(ThemeManager.LIGHT | ThemeManager.FULLSCREEN, R.style.Holo_EveryWhere_Theme_Light_Fullscreen);
		ThemeManager.map(ThemeManager.MIXED | ThemeManager.FULLSCREEN, R.style.Holo_EveryWhere_Theme_Light_DarkActionBar_Fullscreen);
	}
	
	public interface MessageSender {
		/**
		 * Returning true marks the message as consumed. The push service then skips its toast and
		 * notification when the screen is on and no push dialog is on top.
		 */
		public boolean onReceived(String cId, String msg, ArrayList<Integer> mId);
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The memory cache is 1048576 × 10 = 10,485,760 bytes. LIFO loads the most recently
		// requested images first, and disc cache files are named by MD5 and written as PNG.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(3)
				.memoryCacheSize(1048576*10)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.imageDownloader(new ExtendedImageDownloader(getApplicationContext()))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheExtraOptions(Bitmap.CompressFormat.PNG)
				.enableLogging()
				.build();
		
		// Must run before any ImageLoader use elsewhere. Doing it in the Application's onCreate
		// runs it once per process.
		ImageLoader.getInstance().init(config);
	}
	
	public MessageSender getmSender() {
		return mSender;
	}
	
	public void setmSender(MessageSender mSender) {
		this.mSender = mSender;
	}

}
