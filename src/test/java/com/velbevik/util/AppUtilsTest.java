/*
 * Checks the crypto helpers of AppUtils: an AES round trip, keys that are refused, and the quiet
 * DES variant that returns null. It then checks archive handling: nested zips are unpacked in
 * place, entries stay inside the target and a missing archive is reported. Last, parts are joined
 * in order, deleted after a join, and kept when the join fails.
 */
package com.velbevik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.InvalidKeyException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aesRoundTripsAndHiddenValuesStayUndecoded() throws Exception {
        // The ciphertext must differ from the UTF-8 plaintext; decryptAes takes the key first,
        // then the Base64 text, and restores the non-ASCII character.
        byte[] sealed = AppUtils.encryptAes("{\"udid\":\"ä1\"}".getBytes("UTF-8"), "key");
        assertNotEquals("{\"udid\":\"ä1\"}", new String(sealed, "ISO-8859-1"));
        assertEquals("{\"udid\":\"ä1\"}", AppUtils.decryptAes("key", Base64.encode(sealed)));
        // A null key is refused with InvalidKeyException.
        try {
            AppUtils.encryptAes(new byte[1], null);
            fail();
        } catch (InvalidKeyException expected) {
        }
        // A one-character key is refused by both DES modes: CBC, which takes a third argument, and
        // ECB.
        try {
            AppUtils.decryptDesCbc("k", "c2VjcmV0", "s");
            fail();
        } catch (InvalidKeyException expected) {
        }
        try {
            AppUtils.decryptDesEcb("k", "c2VjcmV0");
            fail();
        } catch (InvalidKeyException expected) {
        }
        // The quiet CBC form absorbs the same failure and returns null.
        assertNull(AppUtils.decryptDesCbcQuiet("k", "c2VjcmV0", "s"));
    }

    @Test
    public void archivesUnpackNestedKeepInsideTheFolderAndJoinInOrder() throws Exception {
        File inner = folder.newFile("maps.zip");
        Files.write(inner.toPath(), zip("tiles/a.map", "A", "../escape.txt", "x"));
        File outer = folder.newFile("guide.zip");
        // The inner zip's bytes travel through an ISO-8859-1 string, which maps each byte to one
        // char and back unchanged.
        Files.write(outer.toPath(), zip("data/maps.zip", new String(Files.readAllBytes(inner.toPath()), StandardCharsets.ISO_8859_1),
                "data/poi.txt", "P"));
        File target = new File(folder.getRoot(), "out");

        AppUtils.unzipRecursive(outer.getPath(), target.getPath(), null);

        // Unpacking consumes the outer archive; the nested maps.zip is unpacked into its own
        // folder, data, and is then removed.
        assertFalse(outer.exists());
        assertEquals("P", read(new File(target, "data/poi.txt")));
        assertEquals("A", read(new File(target, "data/tiles/a.map")));
        assertFalse(new File(target, "data/maps.zip").exists());
        // The inner entry ../escape.txt would resolve from data/ to out/escape.txt, which must not
        // be written.
        assertFalse(new File(target, "escape.txt").exists());
        assertFalse(AppUtils.unzipFile(new File(folder.getRoot(), "none.zip").getPath(), target.getPath(), false, null));

        File one = write("part1", "ab");
        File two = write("part2", "cd");
        File joined = new File(folder.getRoot(), "joined.bin");
        assertTrue(AppUtils.mergeFiles(new String[] {one.getPath(), two.getPath()}, joined.getPath(), null));
        assertEquals("abcd", read(joined));
        assertFalse(one.exists() || two.exists());
        File three = write("part3", "ef");
        // part1 was deleted by the first merge, so this merge fails; the output is removed and
        // part3 is left in place.
        assertFalse(AppUtils.mergeFiles(new String[] {three.getPath(), one.getPath()}, joined.getPath(), null));
        assertFalse(joined.exists());
        assertTrue(three.exists());
    }

    /**
     * Arguments alternate between name and content; an odd count runs past the end of the array.
     */
    private static byte[] zip(String... namesAndContents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        for (int i = 0; i < namesAndContents.length; i += 2) {
            out.putNextEntry(new ZipEntry(namesAndContents[i]));
            out.write(namesAndContents[i + 1].getBytes(StandardCharsets.ISO_8859_1));
            out.closeEntry();
        }
        out.close();
        return bytes.toByteArray();
    }

    private File write(String name, String text) throws Exception {
        File file = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
