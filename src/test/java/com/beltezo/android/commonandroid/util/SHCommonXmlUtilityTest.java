/*
 * Parses a small RSS document and a few inline strings to check path lookup and text extraction. A
 * lookup path may start at the root or below it, and a missing or empty element gives "". Broken
 * XML parses to null, and a string with no text comes back as it was given.
 */
package com.beltezo.android.commonandroid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.beltezo.android.commonandroid.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class SHCommonXmlUtilityTest {

    @Test
    public void valuesByPath() {
        Document document = SHCommonXmlUtility.parstXml(TestSupport.RSS);
        assertEquals("One", SHCommonXmlUtility.getXmlValue(document, "rss/channel/item/title"));
        assertEquals("One", SHCommonXmlUtility.getXmlValue(document, "channel/item/title"));
        assertEquals("rss", SHCommonXmlUtility.getXmlNode(document, "rss").getNodeName());
        assertEquals("", SHCommonXmlUtility.getXmlValue(document, "rss/channel/link"));
        assertEquals("", SHCommonXmlUtility.getXmlValue(document, "rss/nothing/title"));
        // The expected "ba" puts the root's own text ahead of its child's, not in document order.
        assertEquals("ba", SHCommonXmlUtility.xmlToString(SHCommonXmlUtility.parstXml("<r><x>a</x>b</r>")));
    }

    @Test
    public void brokenXmlGivesNullAndTextlessXmlItsSource() {
        assertNull(SHCommonXmlUtility.parstXml("<rss><channel></rss>"));
        assertEquals("", SHCommonXmlUtility.xmlToString((Document) null));
        assertEquals("<r><x/></r>", SHCommonXmlUtility.xmlToString("<r><x/></r>"));
        assertEquals("text", SHCommonXmlUtility.xmlToString("<r>text</r>"));
    }
}
