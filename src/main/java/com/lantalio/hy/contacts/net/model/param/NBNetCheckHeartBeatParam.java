/*
 * Heartbeat request for network checks: the constructor stamps the current user number and time,
 * then callers fill the network fields and append one PingResult per probed domain through
 * setPingResult.
 */
package com.lantalio.hy.contacts.net.model.param;

import com.lantalio.hy.contacts.HyUtils;

import java.util.ArrayList;
import java.util.List;

public class NBNetCheckHeartBeatParam extends NBBaseParam {

    public static class PingResult {

        public PingResult() {
        }

        public PingResult(final String domain, final String min,
                          final String max, final String avg, final String dev) {
            this.domain = domain;
            this.min = min;
            this.max = max;
            this.avg = avg;
            this.dev = dev;
        }

        public String domain;

        public String min;

        public String max;

        public String avg;

        public String dev;
    }

    public String userNo;        // 用户号

    public String logTimestamp; // log时间戳

    public String netType;  // 网络类型 wifi、4g、2g、3g

    public String wifiStrength;

    public int tcpPktLoss;

    public int tcpTimeDelay;

    public List<PingResult> ping = new ArrayList<>();

    public NBNetCheckHeartBeatParam() {
        this.userNo = HyUtils.getUserNo();
        // Milliseconds since the epoch as decimal text, taken once when the object is built, not
        // when it is sent.
        this.logTimestamp = String.valueOf(System.currentTimeMillis());
    }

    // 填充 ping 的结果，参数顺序同 ping 输出：min/avg/max/dev
    public void setPingResult(final String domain, final String min,
                              final String avg, final String max, final String dev) {
        // Reorders into the constructor's min/max/avg order, so setPingResult(d, "1", "2", "3",
        // "0.5") stores min 1, avg 2, max 3; each call appends, even for a domain already in the
        // list.
        ping.add(new PingResult(domain, min, max, avg, dev));
    }
}
