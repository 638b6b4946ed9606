// Stand-in for the ad SDK (com.calvetec.adutils): why initialisation failed.
package r2;

public class d_2 {}
