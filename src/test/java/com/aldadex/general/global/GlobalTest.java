package com.aldadex.general.global;

import com.aldadex.general.formView.FormSectionObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What Global keeps on the device and no screen of this app reaches yet. */
@RunWith(RobolectricTestRunner.class)
public class GlobalTest {

	private final Global app = (Global) RuntimeEnvironment.getApplication();

	/** Forms that cannot be written (their folder is missing) are reported as not written. */
	@Test
	public void formsNotWrittenAreReportedSo() {
		new File(app.getStoragePath()).mkdirs();
		assertTrue(app.writeFormsToDisk(new ArrayList<FormSectionObject>(), null));
		assertFalse(app.writeFormsToDisk(new ArrayList<FormSectionObject>(), "no_such_folder/formList.txt"));
	}
}
