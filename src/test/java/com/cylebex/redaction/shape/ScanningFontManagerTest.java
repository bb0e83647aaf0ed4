package com.cylebex.redaction.shape;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The font scan the redaction text falls back on: a TrueType file in a folder added to the scan
 * is found under its family name (fonts-dejavu-core provides the file copied here).
 */
class ScanningFontManagerTest {

	@TempDir
	Path dir;

	@Test
	void findsFontInAddedFolder() throws Exception {
		// Copied under another file name, so the lookup must go by the family name inside the
		// font, not by the file name.
		Path font = Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath(), dir.resolve("scanned.ttf"));
		ScanningFontManager manager = ScanningFontManager.getInstance().addDirectory(dir.toString());
		assertEquals(font.toFile().getAbsolutePath(), manager.getFontFile("DejaVu Sans").getAbsolutePath());
	}
}
