/*
 * Decrypts the payload buffer of each TimedPacket in place with AES in CBC mode without padding
 * and passes the same message on; other messages pass unchanged. The key and IV are fixed at
 * construction, and decode resets the cipher with them for every packet, so each payload is
 * decrypted as its own CBC chain.
 */
package app.norviren.stream;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneDecoder;
import packet.TimedPacket;

public final class AesDecryptor extends OneToOneDecoder
{

    public final SecretKey key;
    public final IvParameterSpec iv;
    public final Cipher cipher;

    public AesDecryptor(SecretKeySpec secretKey, IvParameterSpec initVector)
    {
        key = secretKey;
        iv = initVector;

        Cipher tCipher = null;
        // If this transformation is unavailable, the exceptions are swallowed and cipher stays
        // null, which makes decode pass every message through untouched.
        try
        {
            tCipher = Cipher.getInstance("AES/CBC/NoPadding");
        }
        catch(NoSuchAlgorithmException ignored)
        {
        }
        catch(NoSuchPaddingException ignored)
        {
        }
        cipher = tCipher;
    }

    /**
     * Synchronized because the one Cipher instance is shared by all packets and carries chaining
     * state between its update calls.
     */
    @Override
    public synchronized Object decode(ChannelHandlerContext ctx, Channel channel, Object message) throws InvalidAlgorithmParameterException,
            InvalidKeyException
    {
        if(cipher != null && message instanceof TimedPacket)
        {
            TimedPacket timedPacket = (TimedPacket)message;

            ChannelBuffer packet = timedPacket.getPayload();

            cipher.init(Cipher.DECRYPT_MODE, key, iv);

            byte[] block = new byte[16];

            // only whole 16-byte blocks are decrypted, any trailing bytes stay as they are
            for(int index = 0; index + 16 <= packet.capacity(); index += 16)
            {
                packet.getBytes(index, block);
                block = cipher.update(block);
                packet.setBytes(index, block);
            }
        }
        return message;
    }
}
