/*
 * Stores a token as text along with submission bookkeeping. setNorriraTokenBytes writes the text
 * form; each getter turns that text back into bytes, parses them as a NorriraModels.TokenResp and
 * returns one of its fields. A getter returns an empty string when the text yields no bytes or the
 * message fails to parse.
 */
package com.norrira.library.models.store;

import com.norrira.library.models.rest.InvalidMessageException;
import com.norrira.library.models.rest.NorriraModels;
import com.norrira.library.util.ByteConverter;

public class Token extends BaseJsonModel {
    public int active;
    public int submitCount;
    public String submitDate;
    public String norriraToken;

    public String getDamidFromNorriraToken() {
        // A null byte conversion returns early, and a parse failure only prints its stack trace,
        // so both cases leave the empty string.
        if (ByteConverter.toBytes(norriraToken) == null) {
            return "";
        }

        String damId = "";
        try {
            NorriraModels.TokenResp resp = NorriraModels.TokenResp.parseFrom(ByteConverter.toBytes(norriraToken));
            if (resp != null) {
                damId = resp.getDamid();
            }
        } catch (InvalidMessageException e) {
            e.printStackTrace();
        }
        return damId;
    }

    public String getTokenidFromNorriraToken() {
        byte[] tokenBytes = ByteConverter.toBytes(norriraToken);
        if (tokenBytes == null) {
            return "";
        }
        String retNorriraTokenId = "";
        try {
            NorriraModels.TokenResp resp = NorriraModels.TokenResp.parseFrom(tokenBytes);
            if (resp != null) {
                retNorriraTokenId = resp.getToken();
            }
        } catch (InvalidMessageException e) {
            e.printStackTrace();
        }
        return retNorriraTokenId;
    }

    public void setNorriraTokenBytes(byte[] token) {
        norriraToken = ByteConverter.toText(token);
    }

}
