package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.base.report.gdt.GDTReport;
import com.galnotra.sdk.domestic.reporter.GDTReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReporterManagerTest {

    @Test
    public void theConfigEnablesTheReportersWithSettingsAndNeverType9() {
        RuntimeEnvironment.getApplication(); // creates the app (lazily created), whose onCreate inits the SDK
        List<Integer> enabled = new ArrayList<>();
        for (int type = 1; type <= 13; type++) {
            if (ReporterManager.isReporterEnabled(type)) {
                enabled.add(type);
            }
        }
        // Facebook 4, AppsFlyer 5, PlayPhone 6 and Reyun 10 have no settings; GDTReporter 9 has no case
        assertEquals(Arrays.asList(1, 2, 3, 7, 8, 11, 12, 13), enabled);

        ReporterManager manager = new ReporterManager();
        assertEquals(GDTReporter.class, ReporterManager.getReporterClass(9));
        assertNull(manager.get(9));
        assertTrue(manager.get(12) instanceof GDTReport);
    }
}
