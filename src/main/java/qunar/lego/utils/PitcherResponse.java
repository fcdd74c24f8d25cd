package qunar.lego.utils;

/**
 * The outcome of a Pitcher request: the HTTP code and body, or the error that stopped it.
 */
public class PitcherResponse {

    public int respcode;
    public byte[] content;
    public Throwable e;
}
