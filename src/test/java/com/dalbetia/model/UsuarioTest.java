/*
 * Pins down how Usuario.getUsuarioFromJsonString reads a user: which of the alternate keys
 * supplies id, name and email, when the result counts as valid, and when it returns null instead.
 */
package com.dalbetia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UsuarioTest {

    @Test
    public void laterKeysWinAndOnlyIdAndNomeAreRequired() {
        Usuario all = Usuario.getUsuarioFromJsonString("{\"id\":1,\"_id\":2,\"id_usuario\":3,"
                + "\"nm_usuario\":\"Rita\",\"nome\":\"Ana\",\"email_usuario\":\"r@x\",\"email\":\"a@x\"}");
        // With every key present, the values come from id_usuario, nome and email, so 3, Ana and
        // a@x.
        assertEquals("3 Ana a@x", all.getId() + " " + all.getNome() + " " + all.getEmail());
        Usuario fallback = Usuario.getUsuarioFromJsonString("{\"id\":1,\"_id\":2,\"nm_usuario\":\"Rita\"}");
        // Without id_usuario, _id (2) is used over id (1), and nm_usuario alone supplies the name.
        assertEquals("2 Rita true", fallback.getId() + " " + fallback.getNome() + " " + fallback.isValid());

        assertEquals(false, Usuario.getUsuarioFromJsonString("{\"id\":1,\"email\":\"a@x\"}").isValid());
        assertEquals(false, Usuario.getUsuarioFromJsonString("{\"nome\":\"Ana\"}").isValid());
    }

    @Test
    public void noUserFromMissingOrBadJson() {
        assertNull(Usuario.getUsuarioFromJsonString(null));
        assertNull(Usuario.getUsuarioFromJsonString("{\"id\":\"abc\",\"nome\":\"Ana\"}"));
        assertNull(Usuario.getUsuarioFromJsonString("not json"));
    }
}
