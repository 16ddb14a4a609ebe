package pack;

/**
 *  Base64 encoder of the MMS picture sent to the server
 */
public final class ByteEncoder
{
    private static final String ALPHABET =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static byte[] encode(byte[] data)
    {
        byte[] out = new byte[(data.length + 2) / 3 * 4];
        int o = 0;
        for (int i = 0; i < data.length; i += 3)
        {
//            Three bytes make four characters, '=' pads the last ones
            int n = Math.min(3, data.length - i);
            int bits = (data[i] & 0xff) << 16;
            if (n > 1)
            {
                bits |= (data[i + 1] & 0xff) << 8;
            }
            if (n > 2)
            {
                bits |= data[i + 2] & 0xff;
            }
            for (int k = 0; k < 4; k++)
            {
                out[o++] = (byte) (k <= n
                  ? ALPHABET.charAt((bits >> (18 - 6 * k)) & 63) : '=');
            }
        }
        return out;
    }
}
