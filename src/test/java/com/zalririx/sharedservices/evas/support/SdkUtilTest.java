/*
 * Reads the "ABC/D/settings" object through the local S3 proxy and checks that loadMap and
 * loadProperties both return the same map. A value containing '=' and ';' must come back whole.
 */
package com.zalririx.sharedservices.evas.support;

import static org.junit.Assert.assertEquals;

import com.zalririx.sharedservices.TestSupport;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SdkUtilTest {

    @Test
    public void loadsKeyValueLinesFromS3() throws Exception {
        TestSupport.startS3StandIn();
        Map expected = new HashMap();
        expected.put("url", "jdbc:h2:mem:x;a=b");
        expected.put("Owner", "payments");

        assertEquals(expected, new SdkUtil().loadMap(TestSupport.BUCKET, "ABC/D/settings"));
        assertEquals(expected, new SdkUtil().loadProperties(TestSupport.BUCKET, "ABC/D/settings"));
    }
}
