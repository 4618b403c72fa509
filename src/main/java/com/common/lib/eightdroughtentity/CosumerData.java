package com.common.lib.eightdroughtentity;

import java.io.Serializable;

/**
 * The game's side of a purchase (role, server and the game's own order in extension). Serializable so it can travel as the
 * Intent extra "key_cosumer_data".
 */
public class CosumerData implements Serializable {

    private String role_id;
    private String role_name;
    private String cpsid;
    private String extension;
    private String game_id;
    private String server_id;

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getCpsid() {
        return cpsid;
    }

    public void setCpsid(String cpsid) {
        this.cpsid = cpsid;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }
}
