package com.talrivan.metalove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.iknetevaluator.model.TcpRttReport;
import com.quavatro.ingkee.ikdnsoptimize.adapter.DnsOptimizeAdapter;
import com.quavatro.ingkee.ikdnsoptimize.core.InKeDns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

/** The base network the launcher sets up: request signing, DNS optimisation, network quality. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSetupTest {

    @Test
    public void dnsOptimisationCachesAndResolvesAheadOnlyWhileOn() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        Dns behind = host -> {
            asked.add(host);
            return Collections.singletonList(InetAddress.getLoopbackAddress());
        };
        DnsOptimizeAdapter.setEnable(false);
        OkHttpClient client = DnsOptimizeAdapter.build(RuntimeEnvironment.getApplication(),
                new OkHttpClient.Builder().dns(behind), () -> "http://config.test:8080/conf");
        assertTrue(client.dns() instanceof InKeDns);
        client.dns().lookup("a.test");
        client.dns().lookup("a.test");
        assertEquals(Arrays.asList("a.test", "a.test"), asked);

        DnsOptimizeAdapter.setEnable(true);
        assertTrue(DartSide.waitFor(() -> asked.contains("config.test"), 5000));
        assertEquals(Collections.singletonList(InetAddress.getLoopbackAddress()), client.dns().lookup("config.test"));
        client.dns().lookup("a.test");
        client.dns().lookup("a.test");
        assertEquals(Arrays.asList("a.test", "a.test", "config.test", "a.test"), asked);
    }

    @Test
    public void qualityReportFollowsDelayAndJitterOfTheLastSamples() {
        IkNetQualityEvaluator evaluator = IkNetQualityEvaluator.getInstance();
        for (int i = 0; i < 20; i++) {
            evaluator.updateRttReport(new TcpRttReport(50));
        }
        NetQualityReport steady = evaluator.getNetQuality();
        assertEquals(Arrays.asList(100, 100, "good"),
                Arrays.asList(steady.delayScore, steady.stabilityScore, steady.getNetQualityString()));
        for (int i = 0; i < 20; i++) {
            evaluator.updateRttReport(new TcpRttReport(i % 2 == 0 ? 600 : 1000));
        }
        NetQualityReport jittery = evaluator.getNetQuality();
        assertEquals(Arrays.asList(76, 60, "normal"),
                Arrays.asList(jittery.delayScore, jittery.stabilityScore, jittery.getNetQualityString()));
        evaluator.updateRttReport(new TcpRttReport(10000.0));
        assertEquals("bad", evaluator.getNetQuality().getNetQualityString());
    }
}
