/*
 * Tests HttpResponseChecker's two gates on loader results. checkStatusOk reads the head of an
 * api_xml answer that CompatUtil.readXml has parsed into a Token. checkHttpStatus judges the HTTP
 * code alone. Each returns whether loading may go on and, when it may not, leaves its error in the
 * LoadResult.
 */
package app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import api.ApiException;
import app.db.CompatUtil;
import app.error.NetworkError;
import app.error.NetworkErrorType;
import com.ralrorel.app.data.pojo.Token;

/** The api_xml envelope rule as the loaders apply it: an answer read through CompatUtil, then checked. */
public class ApiEnvelopeTest {

    /**
     * Builds a minimal envelope in which only status and code vary. The messages text is fixed,
     * and response_info carries token T1.
     */
    private static Token read(String status, String code) {
        String xml = "<api_xml><head><code>" + code + "</code><messages>m</messages><status>" + status + "</status></head>"
                + "<body><request_info/><response_info token=\"T1\"/></body></api_xml>";
        return CompatUtil.readXml(Token.class, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void okPassesAndNgRecordsTheCodeWithOnlySessionCodesCountingAsALostSession() {
        LoadResult<Token> ok = new LoadResult<>();
        Token token = read("OK", "0000");
        // A passing check leaves error null, and the body's token attribute is still parsed.
        assertTrue(HttpResponseChecker.checkStatusOk(token.getHead(), ok));
        assertNull(ok.error);
        assertEquals("T1", token.getBody().getResponseInfo().getToken());

        // NG with EARC0005 or EARC0002 records an ApiException that reports an auth error. NG with
        // EARS1103 also fails, but its error is not an auth error.
        for (String code : new String[]{"EARC0005", "EARC0002"}) {
            LoadResult<Token> lost = new LoadResult<>();
            assertFalse(HttpResponseChecker.checkStatusOk(read("NG", code).getHead(), lost));
            assertTrue(((ApiException) lost.error).isAuthError());
        }
        LoadResult<Token> other = new LoadResult<>();
        assertFalse(HttpResponseChecker.checkStatusOk(read("NG", "EARS1103").getHead(), other));
        assertFalse(((ApiException) other.error).isAuthError());
    }

    @Test
    public void onlyHttp200PassesOtherCodesFailByTheirHundreds() {
        assertTrue(HttpResponseChecker.checkHttpStatus(200, new LoadResult<>()));
        int[] codes = {302, 404, 500};
        NetworkErrorType[] types = {NetworkErrorType.CODE_3XX, NetworkErrorType.CODE_4XX, NetworkErrorType.CODE_5XX};
        // 302, 404 and 500 map by their hundreds to CODE_3XX, CODE_4XX and CODE_5XX, stored in a
        // NetworkError's errorType.
        for (int i = 0; i < codes.length; i++) {
            LoadResult<Token> r = new LoadResult<>();
            assertFalse(HttpResponseChecker.checkHttpStatus(codes[i], r));
            assertEquals(types[i], ((NetworkError) r.error).errorType);
        }
    }
}
