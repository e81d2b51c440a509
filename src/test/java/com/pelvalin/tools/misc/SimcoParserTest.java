/*
 * Tests SimcoParser on configurations that Simco loads from XML files written to a temporary
 * folder. A configuration is a tree of blocks, each with a key naming where its text is stored and
 * separators or regular expressions that find where it starts and ends. ParsingContext pairs the
 * root configuration with the input text, and parseBlock fills the context's parsed data map. The
 * tests cover the default compact layout, loose layouts searched in order or by earliest start,
 * repeatable blocks numbered through {order}, and a receiver that takes one named block.
 */
package com.pelvalin.tools.misc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimcoParserTest {

    /**
     * Block settings appear both as child elements and as attributes. tags repeats, ends at ';'
     * and holds nested blocks between '[' and ']' whose text goes under "value" in a map stored as
     * tag_1, tag_2 and so on; name starts after its sregexp and ends at ';'; the text of age must
     * match \d+.
     */
    static final String COMPACT = "<xcfg>"
            + "<block name='tags'><key>tags</key><eseps>;</eseps><repeatable>true</repeatable>"
            + "<block sseps='[' eseps=']' key='value'><assoc-key>tag_{order}</assoc-key></block></block>"
            + "<block key='name'><sregexp>\\s*name:\\s*</sregexp><eseps>;</eseps></block>"
            + "<block key='age' mregexp='\\d+'/>"
            + "</xcfg>";

    @TempDir
    File dir;

    Map cfg(String xml) throws Exception {
        File file = new File(dir, "cfg.xml");
        // The DOCTYPE names a DTD that does not exist in the folder; Simco turns off loading of
        // external DTDs, so the file still parses.
        Files.write(file.toPath(), ("<?xml version='1.0' encoding='UTF-8'?>\n<!DOCTYPE xcfg SYSTEM 'Scfg.dtd'>\n" + xml).getBytes("UTF-8"));
        return new Simco(file.getPath()).getCfg();
    }

    @Test
    void parsesCompactOrderedAndRepeatableBlocks() throws Exception {
        // Traced: [x] and [y] give tag_1 and tag_2 with values x and y, the ';' ends tags, "name:
        // Jan" loses its prefix to the sregexp and ends at the next ';', and 42 matches \d+.
        SimcoParser.ParsingContext pctx = new SimcoParser.ParsingContext(cfg(COMPACT), "[x][y];name: Jan;42");
        assertTrue(new SimcoParser().parseBlock(pctx));
        Map data = pctx.getParsedData();
        Map tags = (Map) data.get("tags");
        assertEquals("x", ((Map) tags.get("tag_1")).get("value"));
        assertEquals("y", ((Map) tags.get("tag_2")).get("value"));
        // Exactly two entries, so the separators leave no extra tags.
        assertEquals(2, tags.size());
        assertEquals("Jan", data.get("name"));
        assertEquals("42", data.get("age"));
    }

    @Test
    void compactOrderedBlockThatDoesNotMatchThrows() throws Exception {
        Map cfg = cfg(COMPACT);
        SimcoParser.ParseException notFound = assertThrows(SimcoParser.ParseException.class,
                () -> new SimcoParser().parseBlock(new SimcoParser.ParsingContext(cfg, "[x];nick: Jan;42")));
        assertTrue(notFound.getMessage().contains("block not found"));
        SimcoParser.ParseException badValue = assertThrows(SimcoParser.ParseException.class,
                () -> new SimcoParser().parseBlock(new SimcoParser.ParsingContext(cfg, "[x];name: Jan;4x")));
        assertTrue(badValue.getMessage().contains("mregexp does not match"));
    }

    @Test
    void parsesLooseBlocksInOrderAndByEarliestStart() throws Exception {
        // With compact='false' each block's start pattern is searched for, so the junk before
        // title: and year: is skipped; year has no ';' after it and takes the rest of the text.
        Map ordered = cfg("<xcfg compact='false'>"
                + "<block key='title' sregexp='title:' eseps=';'/><block key='year' sregexp='year:' eseps=';'/></xcfg>");
        SimcoParser.ParsingContext octx = new SimcoParser.ParsingContext(ordered, "junk title:Dune; junk year:1965");
        new SimcoParser().parseBlock(octx);
        assertEquals("Dune", octx.getParsedData().get("title"));
        assertEquals("1965", octx.getParsedData().get("year"));

        // ordered='false' picks the block whose start comes earliest each time, and {order} counts
        // across both kinds: b_1 is bold, ending at the '<' of </b>, i_2 is it, and b_3 is more,
        // ending at the end of the text. The &lt; and &gt; entities stand for '<' and '>'.
        Map unordered = cfg("<xcfg compact='false' ordered='false' repeatable='true'>"
                + "<block key='b_{order}' sregexp='&lt;b&gt;' eseps='&lt;'/>"
                + "<block key='i_{order}' sregexp='&lt;i&gt;' eseps='&lt;'/></xcfg>");
        SimcoParser.ParsingContext uctx = new SimcoParser.ParsingContext(unordered, "x <b>bold</b> y <i>it</i> z <b>more");
        new SimcoParser().parseBlock(uctx);
        Map expected = new HashMap();
        expected.put("b_1", "bold");
        expected.put("i_2", "it");
        expected.put("b_3", "more");
        // Map equality also proves that no junk text was stored under any key.
        assertEquals(expected, uctx.getParsedData());
    }

    @Test
    void receiverGetsTheNamedBlock() throws Exception {
        SimcoParser parser = new SimcoParser();
        Map[] received = new Map[1];
        // A receiver set for "tags" gets the context holding that block's data.
        parser.setParsedDataReceiver(ctx -> received[0] = ctx.getParsedData(), "tags");
        SimcoParser.ParsingContext pctx = new SimcoParser.ParsingContext(cfg(COMPACT), "[x];name: Jan;42");
        parser.parseBlock(pctx);
        assertEquals("x", ((Map) received[0].get("tag_1")).get("value"));
        // The named block goes only to the receiver and not into the main data, while the other
        // blocks still do.
        assertNull(pctx.getParsedData().get("tags"));
        assertEquals("Jan", pctx.getParsedData().get("name"));
    }
}
