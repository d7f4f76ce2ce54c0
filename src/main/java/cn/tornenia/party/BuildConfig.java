package cn.tornenia.party;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
