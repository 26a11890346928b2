package com.lanrivia.assist.eclipse.junit.generation.framework;

/**
 * The installation status of a {@link JavaCodeModule} in a project: 1 means the status could not
 * be determined or the installation failed, 2 that the module can be installed, 3 that only part
 * of it is present and 4 that it is fully installed.
 */
public class InstallationStatus
{
    public static final int ERROR = 1;
    public static final int CAN_BE_INSTALLED = 2;
    public static final int PARTIALLY_INSTALLED = 3;
    public static final int FULLY_INSTALLED = 4;

    public static final InstallationStatus CAN_BE_INSTALLED_STATUS = new InstallationStatus(CAN_BE_INSTALLED);
    public static final InstallationStatus PARTIALLY_INSTALLED_STATUS = new InstallationStatus(PARTIALLY_INSTALLED);
    public static final InstallationStatus FULLY_INSTALLED_STATUS = new InstallationStatus(FULLY_INSTALLED);

    private final int status;
    private final String message;
    private final Throwable exception;

    public InstallationStatus(int status)
    {
        this(status, null, null);
    }

    public InstallationStatus(int status, String message)
    {
        this(status, message, null);
    }

    public InstallationStatus(int status, Throwable exception)
    {
        this(status, exception.getMessage(), exception);
    }

    private InstallationStatus(int status, String message, Throwable exception)
    {
        this.status = status;
        this.message = message;
        this.exception = exception;
    }

    public int getStatus()
    {
        return status;
    }

    public String getMessage()
    {
        return message;
    }

    public Throwable getException()
    {
        return exception;
    }
}
