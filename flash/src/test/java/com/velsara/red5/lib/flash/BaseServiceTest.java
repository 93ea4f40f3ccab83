/*
 * Tests BaseService's user checks through proxy connections that report only a swfUrl:
 * validateUser is expected to pass with a valid DES validateKey, a real id and a URL matching an
 * ACL regex, and to fail when any one of them is wrong, while validateUserNoKey drops the key
 * check but keeps the other two.
 */
package com.velsara.red5.lib.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.velsara.red5.lib.utils.Config;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.Test;
import org.red5.server.api.IConnection;

public class BaseServiceTest {
	/**
	 * JUnit 4 makes a fresh test instance per method, so the ACL set in one test does not carry
	 * into the other.
	 */
	private final BaseService service = new BaseService();

	private static IConnection connection(String swfUrl) {
		// Every method but getConnectParams returns null, so a call to one with a primitive return
		// type would throw NullPointerException.
		return (IConnection) Proxy.newProxyInstance(IConnection.class.getClassLoader(), new Class<?>[] {IConnection.class},
				(proxy, method, args) -> method.getName().equals("getConnectParams") ? Map.of("swfUrl", swfUrl) : null);
	}

	/** "plain;hex(DES(plain))" under the given key */
	private static String key(String plain, String desKey) throws Exception {
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(desKey.getBytes())));
		StringBuilder hex = new StringBuilder(plain + ";");
		// %02x gives two lowercase hex digits per byte, negative ones included: -1 becomes ff.
		for (byte b : cipher.doFinal(plain.getBytes())) hex.append(String.format("%02x", b));
		return hex.toString();
	}

	private static BaseUser user(String id, String validateKey) {
		BaseUser user = new BaseUser();
		user.setId(id);
		user.setAccount("teacher");
		user.setPassword("secret");
		user.setValidateKey(validateKey);
		return user;
	}

	@Test
	public void validateUserChecksTheKeyTheIdAndTheAcl() throws Exception {
		// Takes the DES key from config.properties under enctyptKey, so the test needs that file
		// on the test classpath.
		String good = key("u42-1700000000", Config.getProperty("enctyptKey"));
		service.setAclList(List.of("http://school\\.example/.*\\.swf"));
		IConnection allowed = connection("http://school.example/live.swf");
		assertEquals(BaseService.VALIDATE_SUCCESS, service.validateUser(allowed, user("42", good)));
		assertNotEquals(BaseService.VALIDATE_SUCCESS, service.validateUser(allowed, user("42", key("u42-1700000000", "otherKey"))));
		assertNotEquals(BaseService.VALIDATE_SUCCESS, service.validateUser(allowed, user("42", "u42-1700000000")));
		// A blank id fails even with a valid key.
		assertNotEquals(BaseService.VALIDATE_SUCCESS, service.validateUser(allowed, user(" ", good)));
		assertNotEquals(BaseService.VALIDATE_SUCCESS, service.validateUser(connection("http://elsewhere/x.swf"), user("42", good)));
	}

	@Test
	public void validateUserNoKeySkipsOnlyTheKey() {
		service.setAclList(List.of("http://school\\.example/.*"));
		IConnection allowed = connection("http://school.example/live.swf");
		assertEquals(BaseService.VALIDATE_SUCCESS, service.validateUserNoKey(allowed, user("42", "no;key")));
		assertNotEquals(BaseService.VALIDATE_SUCCESS, service.validateUserNoKey(allowed, user(null, "no;key")));
		assertNotEquals(BaseService.VALIDATE_SUCCESS, service.validateUserNoKey(connection("http://elsewhere/"), user("42", "no;key")));
	}
}
