/*
 * Holds the user id, name and email parsed from the cached JSON string, and tells whether id and
 * name are both set. Several alternative field names are accepted for each value.
 */
package com.dalbetia.model;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class Usuario {

    private String nome;
    private Integer id;
    private String email;

    @Nullable
    public static Usuario getUsuarioFromJsonString(@Nullable  String jsonUsuario) {
        if (jsonUsuario == null) {
            return null;
        }
        Usuario usuario = new Usuario();
        try {
            JSONObject jsonObject = new JSONObject(jsonUsuario);
            if (jsonObject.has("id")) {
                usuario.setId(jsonObject.getInt("id"));
            }
            if (jsonObject.has("_id")) {
                usuario.setId(jsonObject.getInt("_id"));
            }
            if (jsonObject.has("id_usuario")) {
                usuario.setId(jsonObject.getInt("id_usuario"));
            }
            if (jsonObject.has("nm_usuario")) {
                usuario.setNome(jsonObject.getString("nm_usuario"));
            }
            if (jsonObject.has("nome")) {
                usuario.setNome(jsonObject.getString("nome"));
            }
            if (jsonObject.has("email_usuario")) {
                usuario.setEmail(jsonObject.getString("email_usuario"));
            }
            if (jsonObject.has("email")) {
                usuario.setEmail(jsonObject.getString("email"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return usuario;
    }

    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * True only when both id and name were set; email is not checked.
     */
    public Boolean isValid() {
        return (this.id != null && this.nome != null);
    }
}
