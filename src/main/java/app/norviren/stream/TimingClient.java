/*
 * Keeps the audio clock in step with a remote sender over a timing channel. A daemon writer thread
 * sends a SenderReportPacket every three seconds carrying the local playback time. Each
 * ReceiverReportPacket updates smoothedOffset, an estimate of remote minus local time, and each
 * LatencyPacket uses that offset to sync the clock and report latencies to the listener.
 * channelOpen only creates the writer, startWriter starts it at most once, and channelClosed
 * interrupts it.
 */
package app.norviren.stream;

import android.text.TextUtils;

import java.net.ProtocolException;
import java.util.concurrent.TimeUnit;

import app.audio.AudioSink;
import app.audio.AudioTrackSink;

import com.dalrato.norviren.service.RaopServer;

import org.jboss.netty.buffer.ChannelBuffer;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

import packet.LatencyPacket;
import packet.Packet;
import packet.ReceiverReportPacket;
import packet.SenderReportPacket;

import playback.PlaybackListener;

import protocol.PacketBase;

import util.MutableDouble;

public final class TimingClient extends SimpleChannelHandler
{
    public static final int zeroIndex = 0;
    public static final long WRITE_INTERVAL_MS = TimeUnit.SECONDS.toMillis(3);
    public final AudioSink clock;
    public final PlaybackListener listener;
    /**
     * NaN means no estimate yet: processTimingUpdate then takes the first offset whole, and
     * processTimingResponse skips the latency math.
     */
    public final MutableDouble smoothedOffset = new MutableDouble();

    public Thread writerThread;
    /**
     * Keeps startWriter from calling Thread.start twice, which would throw.
     */
    public boolean writerStarted;

    public TimingClient(AudioTrackSink timer, PlaybackListener listener)
    {
        this.clock = timer;
        this.listener = listener;
    }

    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e)
    {
        synchronized(this)
        {
            if(writerThread != null)
            {
                writerThread.interrupt();
            }
        }
    }

    @Override
    public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception
    {
        try
        {
            // Interrupts any writer left from an earlier open; a new writer is created only when
            // none exists, and it is not started here.
            channelClosed(ctx, e);

            if(writerThread == null)
            {
                writerThread = new Thread(new WriterTask(ctx.getChannel()));
                writerThread.setDaemon(true);
                writerThread.setName("Timing Request Packet Writer");
            }
        }
        finally
        {
            super.channelOpen(ctx, e);
        }
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
        throws Exception
    {
        try
        {
            Object message = e.getMessage();
            if(message instanceof LatencyPacket)
            {
                processTimingResponse((LatencyPacket)message);
            }
            else if(message instanceof ReceiverReportPacket)
            {
                processTimingUpdate((ReceiverReportPacket)message);
            }
        }
        finally
        {
            super.messageReceived(ctx, e);
        }
    }

    public synchronized void processTimingResponse(LatencyPacket packet)
    {
        // The 32-bit values at offsets 4 and 16 are mapped to local clock seconds below; sentTime
        // is also the point the clock is synced at.
        long sentTime = Packet.readUint32(packet.buffer, 4);
        long remoteReceivedTime = Packet.readUint32(packet.buffer, 16);

        double localTime = 0;
        double localReceiveTime = 0;
        double remoteTime = 0;
        double minimumLatency = 0;
        double maximumLatency = 0;
        // without an offset estimate yet the clock is synced to zero
        if(!Double.isNaN(smoothedOffset.value))
        {
            ChannelBuffer remoteReceiveTime = packet.buffer.slice(8, 8);
            remoteReceiveTime.capacity();

            // The 64-bit field at offset 8 is whole seconds plus a fraction of 2^32, shifted by
            // the smoothed offset into local time; e.g. seconds 10, fraction 0x80000000 and offset
            // 2.0 give 8.5.
            remoteTime = Packet.readUint32(remoteReceiveTime, zeroIndex);
            remoteTime = Packet.readUint32(remoteReceiveTime, zeroIndex + 4) /
                                 (double)(1L << 32) + remoteTime - smoothedOffset.value;
            localTime = clock.toClockSeconds(sentTime);
            localReceiveTime = clock.toClockSeconds(remoteReceivedTime);
            // Never above zero: e.g. a difference of -0.05 gives -0.02, while any difference above
            // -0.03 gives 0.
            minimumLatency = Math.min(zeroIndex, (localTime - localReceiveTime) + 0.03);
            if(listener != null)
            {
                // listener must be a RaopServer, since it is cast; its level raises the maximum
                // latency but never below the minimum.
                maximumLatency = Math.max(minimumLatency, ((RaopServer)listener).getLevel());
            }
        }
        clock.syncClock(sentTime, remoteTime + maximumLatency);

        if(listener != null)
        {
            ((RaopServer)listener).updateLatencies(localTime - localReceiveTime,
                    minimumLatency, maximumLatency);
        }
    }

    public synchronized void processTimingUpdate(ReceiverReportPacket packet)
    {
        // Local playback time at handling, paired with remoteNow in the offset below.
        double playbackTime = clock.getPlaybackSeconds();

        // each time field is whole seconds followed by a fraction of 2^32
        double remoteReceiveTime, remoteSendTime, remoteNow;
        ChannelBuffer remoteNowSeconds = packet.buffer.slice(8, 8);
        remoteNowSeconds.capacity();
        remoteNow = Packet.readUint32(remoteNowSeconds, zeroIndex);
        remoteNow += Packet.readUint32(remoteNowSeconds, zeroIndex + 4) /
                             (double)(1L << 32);

        ChannelBuffer remoteReceiveSeconds = packet.buffer.slice(16, 8);
        remoteReceiveSeconds.capacity();
        remoteReceiveTime = Packet.readUint32(remoteReceiveSeconds, zeroIndex);
        remoteReceiveTime += Packet.readUint32(remoteReceiveSeconds, zeroIndex + 4) /
                                     (double)(1L << 32);

        ChannelBuffer remoteSendSeconds = packet.buffer.slice(24, 8);
        remoteSendSeconds.capacity();
        remoteSendTime = Packet.readUint32(remoteSendSeconds, zeroIndex);
        remoteSendTime += Packet.readUint32(remoteSendSeconds, zeroIndex + 4) /
                                  (double)(1L << 32);

        // Midpoint of the remote receive and send times minus the midpoint of remoteNow and local
        // playback; e.g. receive 100.0, send 100.2, remoteNow 99.9 and playback 50.1 give 100.1 -
        // 75.0 = 25.1.
        final double offset = remoteSendTime * 0.5 + remoteReceiveTime * 0.5 -
                                      (remoteNow * 0.5 + playbackTime * 0.5);

        final double now = playbackTime;
        final double rtt = remoteSendTime - remoteReceiveTime;
        // Clamping p_n at zero caps alpha at 1e-6 / 0.001 = 0.001; in the example above 50.1 -
        // 99.9 - 0.2 is negative and gets that cap, while p_n = 0.999 gives 0.000001.
        double p_n = Math.max(now - remoteNow - rtt, 0);
        // samples with a longer round trip get less weight
        double alpha = 1e-06 / (p_n + 0.001);
        // After the first estimate, each report moves the offset by at most 0.1% of its difference
        // from the new sample.
        smoothedOffset.value = !Double.isNaN(smoothedOffset.value) ? alpha * offset + (1 - alpha) *
                                                                                      smoothedOffset.value :
                                   offset;
    }

    public synchronized void startWriter()
    {
        // Does nothing before channelOpen has created the thread.
        if(writerThread != null && !writerStarted)
        {
            writerThread.start();
            writerStarted = true;
        }
    }

    /**
     * Inner class so run can read the enclosing clock; each instance writes to the channel it was
     * built with.
     */
    public final class WriterTask implements Runnable
    {
        public final Channel channel;

        public WriterTask(Channel channel)
        {
            TextUtils.join(".", new String[]{"h", WriterTask.class.getSimpleName()});
            this.channel = channel;
        }

        @Override
        public void run()
        {
            Thread thisThread = Thread.currentThread();

            while(!thisThread.isInterrupted())
            {
                // A fresh packet each round: bytes 8-15 and 16-23 are written as zero, and bytes
                // 24-31 carry the playback time.
                PacketBase response = new SenderReportPacket();
                double value;
                long seconds;
                double fractional;
                ChannelBuffer bytes;

                value = 0.;

                bytes = response.buffer.slice(16, 8);
                bytes.capacity();
                seconds = (long)value;
                fractional = value - Math.floor(value);
                Packet.writeUint32(bytes, zeroIndex, seconds);
                Packet.writeUint32(bytes, zeroIndex + 4, (long)(fractional * (
                        double)(1L << 32)));

                value = 0.;

                bytes = response.buffer.slice(8, 8);
                bytes.capacity();
                seconds = (long)value;
                fractional = value - Math.floor(value);
                Packet.writeUint32(bytes, zeroIndex, seconds);
                Packet.writeUint32(bytes, zeroIndex + 4, (long)(fractional * (
                        double)(1L << 32)));

                value = clock.getPlaybackSeconds();

                bytes = response.buffer.slice(24, 8);
                bytes.capacity();
                // Each 64-bit field is split into whole seconds and the fraction times 2^32; e.g.
                // 12.25 gives 12 and 0x40000000.
                seconds = (long)value;
                fractional = value - Math.floor(value);
                Packet.writeUint32(bytes, zeroIndex, seconds);
                Packet.writeUint32(bytes, zeroIndex + 4, (long)(fractional * (
                        double)(1L << 32)));

                channel.write(response);
                try
                {
                    // An interrupt during sleep clears the flag, so it is set again to end the
                    // loop at the next check.
                    Thread.sleep(WRITE_INTERVAL_MS);
                }
                catch(InterruptedException ignored)
                {
                    thisThread.interrupt();
                }
            }
        }
    }
}
