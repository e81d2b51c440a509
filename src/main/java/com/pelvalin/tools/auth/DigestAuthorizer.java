/*
 * Creates and checks cookie tokens of the form id:hexSeconds:checksum, Base64-encoded. The
 * checksum digests "id:time", then optionally a client IP string, then the seed, and is cut to
 * checksumLength bytes. verifyToken rebuilds the same digest in the same order from the decoded
 * bytes and also enforces expiry, so both sides need identical settings.
 */
package com.pelvalin.tools.auth;

import com.pelvalin.tools.misc.Base64;

import java.security.MessageDigest;

import javax.servlet.http.HttpServletRequest;

public class DigestAuthorizer {

	protected String seed;
	protected boolean useIp;
	/**
	 * A negative value keeps the whole digest.
	 */
	protected int checksumLength;
	/**
	 * Validity in seconds; a negative value disables expiry.
	 */
	protected int tokenValidityPeriod;
	protected String encoding;
	protected String algorithm;
	
	
	public DigestAuthorizer(String seed, String algorithm, int checksumLength,
			int tokenValidityPeriod, boolean useIp, String encoding) {
		super();
		this.seed = seed;
		this.algorithm = algorithm;
		this.checksumLength = checksumLength;
		this.tokenValidityPeriod = tokenValidityPeriod;
		this.useIp = useIp;
		this.encoding = encoding;
	}
	
	public DigestAuthorizer(String seed) {
		// Defaults are SHA1, 8 checksum bytes, 1800 seconds validity and IP binding.
		this(seed, "SHA1",8,30*60,true,"windows-1250");
	}

	/**
	 * Generates a security token to be stored in cookie.<br/>
	 * If useIp is true, then the token is bound to user's IP.
	 */
	public String generateToken(String id, HttpServletRequest request) throws Exception {
		String now = Long.toHexString(System.currentTimeMillis()/1000);
		// Colons in the id become '#', so the first ':' in a decoded token ends the id;
		// verifyToken returns this replaced form.
		String token =  id.replace(':', '#') + ":" + now;
		byte[] tokenBytes = token.getBytes(encoding);
		MessageDigest md = MessageDigest.getInstance(algorithm);
		md.update(tokenBytes);
		if (useIp) {
			// If the header is absent, the string contains "null"; both methods build it the same
			// way, so it still matches.
			String ip = request.getHeader("x-forwarded-for") + '@' + request.getRemoteAddr();
			md.update(ip.getBytes());
		}
		md.update(seed.getBytes(encoding));
		byte[] dig = md.digest();
		int chklen = (checksumLength > -1 ? checksumLength : dig.length);

		byte[] raw = new byte[tokenBytes.length + 1 + chklen];
		System.arraycopy(tokenBytes, 0, raw, 0, tokenBytes.length);
		raw[tokenBytes.length] = ':';
		System.arraycopy(dig, 0, raw, tokenBytes.length + 1, chklen);

		return Base64.encodeBytes(raw);
	}

	/**
	 * Return id<br/>
	 * <br/>
	 * Returns null if the token is not verified; throws exception if any error occurs.
	 */
	public String verifyToken(String token, HttpServletRequest request) throws Exception {
		if (token == null) return null;
		byte[] raw = Base64.decode(token);
		int name_end = -1;
		int i;
		for (i = 0; i < raw.length; i++) {
			if (raw[i] == ':') {
				// name_end records the colon, and i moves past it so the next scan looks for the
				// colon after the timestamp.
				name_end = i++;
				break;
			}
		}
		if (name_end < 0) return null;
		int time_end = -1;
		for (; i < raw.length; i++) {
			if (raw[i] == ':') {
				time_end = i;
				break;
			}
		}
		if (time_end < 0) return null;
		String tsHex = new String(raw, name_end + 1, time_end - name_end - 1);
		long timestamp = Long.parseLong(tsHex, 16);
		long now = System.currentTimeMillis()/1000;
		// With timestamp 1000 and period 1800, now 2800 passes and 2801 is rejected.
		if (tokenValidityPeriod > -1 && now>timestamp+tokenValidityPeriod) return null;
		
		MessageDigest md = MessageDigest.getInstance(algorithm);
		// The bytes before the second colon equal tokenBytes from generateToken, and digest(seed)
		// adds the seed last, matching that method's order.
		md.update(raw, 0, time_end);
		if (useIp) {
			String ip = request.getHeader("x-forwarded-for") + '@' + request.getRemoteAddr();
			md.update(ip.getBytes());
		}
		byte[] chksum = md.digest(seed.getBytes(encoding));
		int chklen = (checksumLength > -1 ? checksumLength : chksum.length);
		byte[] expected = new byte[chklen];
		System.arraycopy(chksum, 0, expected, 0, chklen);
		byte[] given = new byte[chklen];
		// A token shorter than time_end+1+chklen makes this copy throw instead of returning null.
		System.arraycopy(raw, time_end + 1, given, 0, chklen);
		if (!MessageDigest.isEqual(expected, given)) return null;
		return new String(raw, 0, name_end, encoding);
	}

}
