package res;

import com.c2s.quickconnect.R;

/**
 * Menu resource ids.
 */
public final class MenuRes {
	public static final int menu_main = R.menu.menu_main;
}
