package app.util;

import java.util.HashMap;

import app.util.AppConstants;

/**
 * Loading this class also initializes AppConstants through its static block.
 */
public final class Constants {

    // 기본값 0
    public static final int DEFAULT_VALUE = 0;

    static {
        // 공유 클래스가 먼저 초기화되도록 참조한다.
        HashMap map = AppConstants.sharedMap;
    }
}
