// Stand-in for the ad SDK (com.calvetec.adutils): why initialisation failed.
package r2;

public class d_2 {
    public final String message;

    public d_2(String message) {
        this.message = message;
    }
}
