package com.pelvero.jz3d.permission;

/**
 * One runtime permission to request, with the text that tells the user what it is needed for.
 */
public class PermissionParam
{
    private final String permission;
    private final String deniedText;

    public PermissionParam(String permission, String deniedText)
    {
        this.permission = permission;
        this.deniedText = deniedText;
    }

    /**
     * The Manifest.permission name passed to the system request.
     */
    public String getPermission()
    {
        return permission;
    }

    /**
     * Line shown for this permission in the rationale and denied dialogs.
     */
    public String getDeniedText()
    {
        return deniedText;
    }

    /**
     * Line shown for this permission in the settings-page dialog; a param carries one description,
     * so it is the same text as getDeniedText.
     */
    public String getNecessaryText()
    {
        return deniedText;
    }
}
