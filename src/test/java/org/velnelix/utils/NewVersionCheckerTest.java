package org.velnelix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.velnelix.testsupport.StubServer;

public class NewVersionCheckerTest {

    @Test
    public void newerVersionIsOfferedOnlyWhenThereIsOne() throws Exception {
        StubServer current = StubServer.start();
        assertNull(NewVersionChecker.getNewVersionUrl());
        current.stop();

        StubServer newer = StubServer.start("--version", "9999");
        assertEquals(newer.url() + "update/dfmanager-9999.jar", NewVersionChecker.getNewVersionUrl());
        newer.stop();
    }
}
