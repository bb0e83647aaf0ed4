package com.cylebex.utils;

import com.cylebex.log.Configuration;
import com.cylebex.log.Logger;
import com.brabelio.core.ErrorCode;
import com.brabelio.core.LicenseException;
import com.brabelio.core.LicenseKey;

/**
 * License related data.
 *
 */
public final class Context {

    /**
     * License keys.
     */
    public static String     keyPrimary   = "LICENSE-KEY-PLACEHOLDER-1";
    public static String     keySecondary = "LICENSE-KEY-PLACEHOLDER-2";

    /**
     * Cached license data.
     */
    public ConverterArgs args;

    /**
     * Cached error code.
     */
    private ErrorCode licenseStatus;

    /** 0 unlicensed, 1 not fully licensed, 2 licensed. */
    private int licenseState = 0;

    /** 2 for requests that only return data to stdout; the license state is not changed by it. */
    private int runMode = 0;
    /**
     * Error message.
     */
    private String errorMessage = "";

    /**
     * Both 0 and 1 count as limited, but only 0 counts as unlicensed.
     */
    public final boolean isUnlicensed() {
    	return licenseState <= 0;
    }

    public final boolean isLimited() {
    	return licenseState != 2;
    }

    /**
     * The version argument is ignored.
     */
    public final void markLicensed(int version) {
    	licenseState = 2;
    }

    public final void setRunMode(int mode) {
    	runMode = mode;
    }

    public final String describeStatus() {
    	// The error text is appended only when the state is not licensed.
    	String result = 2 == licenseState ? "Licensed" : "Not licensed" +
    			(FileStringUtils.nullToEmpty(errorMessage).length() > 0 ?
						". Error: " + errorMessage
						: "");
    	return result;
    }

    /**
     * Constructor.
     */
    public Context() {
        licenseStatus = ErrorCode.fromCode(ErrorCode.NOT_LICENSED.getCode());
        args = new ConverterArgs();
    }

    /**
     * @param args
     * @return result of preparing the output paths, false if arguments are not accepted
     */
	public final boolean verify(String[] args) {
        if (this.args == null) {
            return false;
        }
        if (!this.args.parseArguments(args)) {
            return false;
        }
        this.args.validateAttachmentOptions();
        Configuration configuration = Configuration.getInstance();
        // A null configuration, or a solution or key that differs from it, triggers a fresh
        // activation. Otherwise the state comes from the license data already held.
        if (configuration == null
        		|| (this.args.solution != null && !this.args.solution.equals(configuration.solutionName))
        		|| (this.args.licenseKey != null && !this.args.licenseKey.equals(configuration.licenseKey))) {
        	activate(this.args.solution, this.args.licenseKey, false);
        } else {
        	this.args.setLicenseChecker(Configuration.getInstance().libraryHandle);
        	licenseState = !(this.args.isAutocadLicensed()
	        	|| this.args.isCoreAvailable())
	       		? 1 : 2;
        }
        // Output paths are prepared even when licensing failed. The caller checks getLicenseError
        // separately.
        boolean result = this.args.prepareOutputPaths(args);
        return result;
    }

    /**
     * @return error message or null if system is licensed.
     */
    public final String getLicenseError() {
        return 2 != licenseState ? "ERROR: License error. "
                + describeError() : null;
    }

    /**
     * Store solution and license key and check them.
     * Logs errors on unsuccessful licensing transaction.
     * @param solution
     * @param license
     * @param useCachedKey
     */
	public final void activate(String solution, String license, boolean useCachedKey) {
		// A null license leaves the current state and data untouched.
		if (args == null || license == null) {
			return;
		}
        args.licenseKey = license;
        args.solution = solution;
        String license1 = license;
        String solution1 = solution;
        // The status is reset first, so a failure before SUCCESS is set still reports
        // NOT_LICENSED.
        licenseStatus = ErrorCode.fromCode(ErrorCode.NOT_LICENSED.getCode());
        LicenseKey checker = null;
		try {
			if (useCachedKey) {
				checker = LicenseKey.getOrCreate(solution1, license1);
			} else {
				checker = new LicenseKey(solution1, license1);
			}
			args.setLicenseChecker(checker);
			if (null == checker) {
				LicenseException.fail(licenseStatus);
			} else {
				// Set to success
				licenseStatus = ErrorCode.fromCode(ErrorCode.SUCCESS.getCode());
			}
		} catch (LicenseException error) {
			// On failure, licenseState keeps its previous value. Newlines are flattened so the log
			// stays on one line.
			licenseStatus = error.getErrorCode();
			errorMessage = FileStringUtils.nullToEmpty(error.getMessage()).replace("\n", " ");
			Logger.logErrorTagged("License has failed. " + describeError(), args.rid);
			return;
		}
		// Full license needs either the AutoCAD license or the core library. Otherwise the state
		// is 1, meaning limited.
		boolean isLicensed = args.isAutocadLicensed()
		||
		args.isCoreAvailable();
		if (isLicensed) {
			licenseState = 2;
		} else {
			licenseState = 1;
		}
	}

    private String describeError() {
    	return (errorMessage != null ? errorMessage + " " : "")
    		+ "Error Code: " + licenseStatus.name() + " ("
            + licenseStatus.getCode() + ")";
	}
}
