package com.velreren.gzb.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The file-name rule behind UtilsChannel's RegExp.getFileName. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegExpUtilsTest {

    private static final String URL = "http://127.0.0.1/files/url%20name.pdf";

    @Test
    public void filenameStarWinsOverPlainFilename() {
        assertEquals("b c.txt", RegExpUtils.getFileName(URL, null,
                "attachment; filename=\"a.txt\"; filename*=UTF-8''b%20c.txt"));
        assertEquals("\u20ac rates.csv", RegExpUtils.getFileName(URL, null,
                "attachment; filename*=UTF-8''%E2%82%AC%20rates.csv; filename=\"rates.csv\""));
    }

    @Test
    public void plainFilenameIsDecodedOnlyWithACharset() {
        String disposition = "attachment; filename=\"a%20b.txt\"";
        assertEquals("a%20b.txt", RegExpUtils.getFileName(URL, "application/pdf", disposition));
        assertEquals("a b.txt", RegExpUtils.getFileName(URL, "text/plain; charset=utf-8", disposition));
    }

    @Test
    public void unquotedFilenameEndsBeforeTheNextParameter() {
        assertEquals("report.pdf", RegExpUtils.getFileName(URL, null, "attachment; filename=report.pdf; size=1024"));
    }

    @Test
    public void urlLastSegmentWhenDispositionNamesNoFile() {
        assertEquals("url name.pdf", RegExpUtils.getFileName(URL, null, null));
        assertEquals("url name.pdf", RegExpUtils.getFileName(URL, null, "inline"));
    }

    @Test
    public void unknownCharsetGivesEmptyName() {
        assertEquals("", RegExpUtils.getFileName(URL, null, "attachment; filename*=NO-SUCH-CHARSET''x.txt"));
    }
}
