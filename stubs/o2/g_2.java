// Stand-in for the ad SDK (com.calvetec.adutils): told when an update (or app-open ad) is shown.
package o2;

public interface g_2 {
    /** A hard update (an app-open ad) is shown. */
    void j();
    /** A soft update (no app-open ad) is shown. */
    void r();
}
