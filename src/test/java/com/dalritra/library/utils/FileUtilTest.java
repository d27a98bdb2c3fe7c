package com.dalritra.library.utils;

import com.dalritra.yzx_probot.AppTestBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * FileUtil's folder and move results: true only when the folder or the moved file is there.
 */
public class FileUtilTest extends AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void resultsTellWhetherTheFileSystemHasIt() throws Exception {
        File folder = tmp.newFolder("pictures");
        assertTrue(FileUtil.createParentDir(new File(folder, "a.jpg").getPath()));
        assertTrue(FileUtil.createParentDir(new File(folder, "new/a.jpg").getPath()));
        assertTrue(new File(folder, "new").isDirectory());

        File file = tmp.newFile("a.jpg");
        assertTrue(FileUtil.moveFile(file.getPath(), folder.getPath()));
        assertTrue(new File(folder, "a.jpg").exists());
        // Already moved: nothing is there to rename.
        assertFalse(FileUtil.moveFile(file.getPath(), folder.getPath() + "/other"));
    }
}
