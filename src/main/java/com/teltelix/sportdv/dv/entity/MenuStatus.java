package com.teltelix.sportdv.dv.entity;

/**
 * One Cmd/Status pair of the camera's 3014 reply: a setting's command number and its current
 * value.
 */
public class MenuStatus {
    private String CMD;
    private String Status;

    public String getCMD() {
        return CMD;
    }

    public void setCMD(String CMD) {
        this.CMD = CMD;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }
}
