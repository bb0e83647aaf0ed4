package com.cylebex.convert;

import com.cylebex.log.Configuration;
import com.cylebex.utils.Context;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the image, SWF and CAD job tests share: the program's temp files go to the test's folder,
 * and the bridge is built as Commander builds it after the licence check, with the modules
 * directory that mvn lays out.
 */
abstract class JobsTestBase {

	@TempDir
	Path dir;

	/**
	 * The path is resolved against the working directory, so the tests must run from the project
	 * root after mvn has built target/modules.
	 */
	static final String MODULES_DIR = new File("target/modules").getAbsolutePath();

	private String savedTemp;

	/**
	 * Configuration is one instance for the whole JVM. The previous value is restored after each
	 * test so it doesn't leak into other tests.
	 */
	@BeforeEach
	void tempInTestDir() {
		// the program's temp files go to Configuration.tempDirectory (the working directory when empty)
		savedTemp = Configuration.getInstance().tempDirectory;
		Configuration.getInstance().tempDirectory = dir.toString();
	}

	@AfterEach
	void restoreTemp() {
		Configuration.getInstance().tempDirectory = savedTemp;
	}

	static DocumentConverter2 bridge(String... args) {
		Context context = new Context();
		// modulesdir always comes last, after the test's own arguments.
		String[] all = Arrays.copyOf(args, args.length + 1);
		all[args.length] = "modulesdir=" + MODULES_DIR;
		context.verify(all);
		return new DocumentConverter2(context);
	}
}
