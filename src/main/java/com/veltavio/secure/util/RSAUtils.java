package com.veltavio.secure.util;

import android.annotation.SuppressLint;

import com.veltavio.secure.exception.SecureException;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * Class that defines functions to generate RSA private keys,
 * public keys, etc...
 */
public class RSAUtils {

    /** RSA 1024 bits */
    public  static final int RSA1024 = 1024;
    /** RSA 2048 bits */
    public  static final int RSA2048 = 2048;

    /** Algorithm name */
    public static final String ALGORITHM = "RSA";
    /** Whether the BC provider is used instead of the standard java security provider */
    public static final boolean USE_PROVIDER_BC = false;
    /** BC security provider name */
    public static final String PROVIDER_BC = "BC";
    /** Public exponent */
    public static final String PUBLIC_EXPONENT = "65537";
    /** Default public exponent */
    public static final byte[] PUBLIC_EXPONENTS = new byte[]{0x02, 0x03, 0x01,  0x00, 0x01};
    /** No padding Algorithm */
    public static final String NOPADDING = "RSA/None/NoPadding";
    /** Padding PKCS#1 Algorithm */
    public static final String PKCS1PADDING = "RSA/ECB/PKCS1Padding";
    /** Hash algo */
    public static final String HASH_SHA225 = "SHA256";
    /** Signature algo */
    public static final String SHA1RSA = "SHA1withRSA";

    /**
     * Generate RSA as default(2048)
     */
    public static final KeyPair GenerateRSA() throws SecureException{
        return GenerateRSA(RSA2048);
    }
    /**
     * Permet de g&eacute;n&eacute;rer une bi-cl&eacute; ou'une cl&eacute;
     * priv&eacute; et une cl&eacute; public. Cette paire de cl&eacute; est
     * utilis&eacute; par l'algorithme RSA
     *
     *@param keySize With of the key modulus. <code>RSA1024</code> or <code>RSA2048</code>
     * @return a pair of RSA key
     */
    @SuppressLint("TrulyRandom")
    public static final KeyPair GenerateRSA(int keySize) throws SecureException{
        try
        {
            KeyPairGenerator rsaGen = getKeyPairGenerator(ALGORITHM);
            rsaGen.initialize(keySize);
            return rsaGen.genKeyPair();
        }
        catch (Exception e)
        {
            throw new SecureException(e.getMessage());
        }
    }

    /**
     * Permet de generer une <b><i>cle prive RSA</i></b> a partir de 7 composants
     * de cette cle prive.
     * Si un parametre est mauvais ou ne fait pas partie de la cle prive, la cle
     * generee sera incorrecte.
     *
     * @param modulus module
     * @param privateExponent exponent
     * @param primeP p
     * @param primeQ q
     * @param primeExponentP p exponent
     * @param primeExponentQ q exponent
     * @param crtCoefficient crt
     * @return la cle prive generee
     */
	public final static PrivateKey PrivateKeyFromComponent(BigInteger modulus, BigInteger privateExponent,
			BigInteger primeP, BigInteger primeQ, BigInteger primeExponentP, BigInteger primeExponentQ,
			BigInteger crtCoefficient) throws SecureException
	{
        return PrivateKeyFromComponent(modulus, new BigInteger(PUBLIC_EXPONENT), privateExponent, primeP,
                primeQ, primeExponentP, primeExponentQ, crtCoefficient);
	}

    /**
     * Permet de generer une cl&eacute; priv&eacute;e RSA a partir de ses 8 composants.
     *
     *@param modulus modulus
     * @param publicExponent public exponent
     * @param privateExponent exponent
     * @param primeP p
     * @param primeQ q
     * @param primeExponentP p exponent
     * @param primeExponentQ q exponent
     * @param crtCoefficient crt
     *@return private key
     */
	public final static PrivateKey PrivateKeyFromComponent(BigInteger modulus, BigInteger publicExponent,
			BigInteger privateExponent, BigInteger primeP, BigInteger primeQ, BigInteger primeExponentP,
			BigInteger primeExponentQ, BigInteger crtCoefficient) throws SecureException{
		try
		{
			KeyFactory keyFactory = getKeyFactory(ALGORITHM);
			RSAPrivateCrtKeySpec privateKeySpec = new RSAPrivateCrtKeySpec(
					modulus,
                    publicExponent,
					privateExponent,
                    primeP,
                    primeQ,
                    primeExponentP,
					primeExponentQ,
                    crtCoefficient);

			return keyFactory.generatePrivate(privateKeySpec);
		}
		catch(Exception e)
		{
            throw new SecureException(e.getMessage());
		}
	}

    /** Permet de g&eacute;n&eacute;rer une cl&eacute; public RSA a partir du module.
     * @param modulus modulus
     * @return une cl&eacute; public
     */
	public static final PublicKey PublicKeyFromModulus(byte[] modulus) throws SecureException	{
        return PublicKeyFromModulus(ToBigInteger(modulus));
	}

    /**<br>
	 * Permet de g&eacute;n&eacute;rer une cl&eacute; public RSA a partir du module.
	 *
	 *@param modulus modulus
	 * @return une cl&eacute; public
	 */
	public static final PublicKey PublicKeyFromModulus(BigInteger modulus)	throws SecureException{
		try
		{
			KeyFactory keyFactory = getKeyFactory(ALGORITHM);

            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(
					modulus,
					new BigInteger(PUBLIC_EXPONENT));

			return keyFactory.generatePublic(publicKeySpec);
		}
		catch (Exception e)
		{
            e.printStackTrace();
            throw new SecureException(e.getMessage());
		}
	}

    /** Convert byte array to BigInteger
     * @param b the given array of bytes
     * @return BigInteger representation of the given byte array
     */
    public static final BigInteger ToBigInteger(byte[] b){
        if(b[0]<0){
            byte[] b_ = new byte[b.length + 1];
            System.arraycopy(b, 0, b_, 1, b.length);
            b_[0] = 0;
            return new BigInteger(b_);
        }
        else
            return new BigInteger(b);
    }

    /**<br>
     * Permet d'afficher les composants publics d'une cl&eacute; priv&eacute;
     * ainsi que la taille de ses composants secrets.
     *
     *@param key La cl&eacute; priv&eacute;e a lire
     */
	public final static void ExtractPrivateKey(PrivateKey key)
    throws NoSuchAlgorithmException, InvalidKeySpecException
	{
		RSAPrivateCrtKeySpec keySpec = getPrivateKeySpec(key, ALGORITHM);
		System.out.println("Prime exponent p : length : " + keySpec.getPrimeExponentP().toByteArray().length);
		System.out.println("Prime exponent q : length : " + keySpec.getPrimeExponentQ().toByteArray().length);
		System.out.println("Modulus : " + PrintBigInteger(keySpec.getModulus()));
		System.out.println("Private exponent : length : " + keySpec.getPrivateExponent().toByteArray().length);
		System.out.println("Public exponent : " + PrintBigInteger(keySpec.getPublicExponent()));
		System.out.println("Crt Coefficient : length : " + keySpec.getCrtCoefficient().toByteArray().length);
		System.out.println("Prime P : length : " + keySpec.getPrimeP().toByteArray().length);
		System.out.println("Prime Q : length : " + keySpec.getPrimeQ().toByteArray().length);
	}

    /**<br>
	 * Permet d'extraire tous les composants d'une cl&eacute; public pour
	 * sauvegarder la cl&eacute; public puis de r&eacute;ecrire cette cl&eacute;
	 * a partir de la sauvegarde.
	 *
	 *@param key La cl&eacute; public a lire
	 */
	public final static void ExtractPublicKey(PublicKey key)
		throws NoSuchAlgorithmException, InvalidKeySpecException{
		RSAPublicKeySpec publicKey = getPublicKeySpec(key, ALGORITHM);
        System.out.println("Modulus : " + PrintBigInteger(publicKey.getModulus()));
		System.out.println("Public exponent : " + PrintBigInteger(publicKey.getPublicExponent()));
	}


    /**
     * Permet de connaitre le module de la cl&eacute;.
     *
     *@param key public key
     * @param bit_length Key size in bits
     * @return modulus
     */
    public static final byte[] ModulusByteArrayFromPublicKey(PublicKey key, int bit_length){
        int modLength = bit_length / 8;
        byte[] modulus_all = ((RSAKey )key).getModulus().toByteArray();
        if(modulus_all.length == modLength)
            return modulus_all;
        byte[] retVal = new byte[modLength];
        Arrays.fill(retVal, (byte)0x00);
        if(modulus_all.length > modLength)
            System.arraycopy(modulus_all, modulus_all.length-modLength, retVal, 0, modLength);
        else
            System.arraycopy(modulus_all, 0, retVal, modLength-modulus_all.length, modulus_all.length);
        return retVal;
    }

    /**<br>
     * Permet de connaitre le module de la cl&eacute;.
     *
     *@param key public key
     * @return modulus
     *
     */
	public static final BigInteger ModulusFromPublicKey(PublicKey key)
	throws SecureException{
		try
		{
			RSAPublicKeySpec publicKey = getPublicKeySpec(key, ALGORITHM);
			return publicKey.getModulus();
		}
		catch (Exception e)
		{
            throw new SecureException(e.getMessage());
		}
	}


    /**<br>
     * Permet de connaitre le module d'une cl&eacute; priv&eacute; RSA.
     *
     *@param key private key
     * @param bit_length Key size in bits
     * @return modulus
     */
    public static final byte[] ModulusByteArrayFromPrivateKey(PrivateKey key, int bit_length){
        int modLength = bit_length / 8;
        byte[] modulus_all = ((RSAKey )key).getModulus().toByteArray();
        if(modulus_all.length == modLength)
            return modulus_all;
        byte[] retVal = new byte[modLength];
        Arrays.fill(retVal, (byte)0x00);
        if(modulus_all.length > modLength)
            System.arraycopy(modulus_all, modulus_all.length-modLength, retVal, 0, modLength);
        else
            System.arraycopy(modulus_all, 0, retVal, modLength-modulus_all.length, modulus_all.length);
        return retVal;
    }

    /**<br>
     * Permet de connaitre le exponent de la cl&eacute;.
     *
     *@param key public key
     * @return exponent
     */
    public static final byte[] ExponentByteArrayFromPublicKey(PublicKey key, int byte_length){ return PUBLIC_EXPONENTS; }

    /**<br>
     * Permet de connaitre le module d'une cl&eacute; priv&eacute; RSA.
     *
     *@param key private key
     * @return modulus
     *
     */
	public static final BigInteger ModulusFromPrivateKey(PrivateKey key)
	throws SecureException
	{
		try
		{
			RSAPrivateCrtKeySpec parameters = getPrivateKeySpec(key, ALGORITHM);
			return parameters.getModulus();
		}
		catch (Exception e)
		{
            throw new SecureException(e.getMessage());
		}
	}


    /**<br>
     * Permet de connaitre le exposant associ&eacute; a la cl&eacute; priv&eacute;.
     *
     *@param key private key
     * @return public exposant
     *
     */
	public static final BigInteger PublicExponentFromPrivateKey(PrivateKey key)
	throws SecureException {
		try
		{
			RSAPrivateCrtKeySpec parameters = getPrivateKeySpec(key, ALGORITHM);
			return parameters.getPublicExponent();
		}
		catch (Exception e)
		{
            throw new SecureException(e.getMessage());
		}
	}


    /**<br>
	 * Permet de connaitre le exposant associ&eacute; a la cl&eacute; public.
	 *
	 *@param key public key
	 * @return public exposant
	 *
	 */
	public static final BigInteger PublicExponentFromPublicKey(PublicKey key)
	throws SecureException {
		try
		{
			RSAPublicKeySpec parameters = getPublicKeySpec(key, ALGORITHM);
			return parameters.getPublicExponent();
		}
		catch (Exception e)
		{
            throw new SecureException(e.getMessage());
		}
	}


    /**<br>
	 * Permet de connaitre le facteur premier P de la cl&eacute; priv&eacute;.
	 *
	 *@param key private key
     * @param bit_length Key size in bits
	 * @return prime P
	 *
	 */
	public static final byte[] PrimePByteArrayFromPrivateKey(PrivateKey key, int bit_length)
	throws SecureException {
        int modLength = bit_length / 16;
        byte[] modulus_all = PrimePFromPrivateKey(key).toByteArray();
        if(modulus_all.length == modLength)
            return modulus_all;
        byte[] retVal = new byte[modLength];
        Arrays.fill(retVal, (byte)0x00);
        if(modulus_all.length > modLength)
            System.arraycopy(modulus_all, modulus_all.length-modLength, retVal, 0, modLength);
        else
            System.arraycopy(modulus_all, 0, retVal, modLength-modulus_all.length, modulus_all.length);
        return retVal;
	}

    /**<br>
	 * Permet de connaitre le facteur premier P de la cl&eacute; priv&eacute;.
	 *
	 *@param key private key
	 * @return prime P
	 *
	 */
	public static final BigInteger PrimePFromPrivateKey(PrivateKey key)
	throws SecureException
	{
		try
		{
			RSAPrivateCrtKeySpec parameters = getPrivateKeySpec(key, ALGORITHM);
			return parameters.getPrimeP();
		}
		catch (Exception e)
		{
            throw new SecureException(e.getMessage());
		}
	}

    /**<br>
	 * Permet de connaitre le facteur premier Q de la cl&eacute; priv&eacute;.
	 *
	 *@param key private key
     * @param bit_length Key size in bits
	 * @return prime Q
	 *
	 */
	public static final byte[] PrimeQByteArrayFromPrivateKey(PrivateKey key, int bit_length)
	throws SecureException {
        int modLength = bit_length / 16;
        byte[] modulus_all = PrimeQFromPrivateKey(key).toByteArray();
        if(modulus_all.length == modLength)
            return modulus_all;
        byte[] retVal = new byte[modLength];
        Arrays.fill(retVal, (byte)0x00);
        if(modulus_all.length > modLength)
            System.arraycopy(modulus_all, modulus_all.length-modLength, retVal, 0, modLength);
        else
            System.arraycopy(modulus_all, 0, retVal, modLength-modulus_all.length, modulus_all.length);
        return retVal;
	}

    /**<br>
	 * Permet de connaitre le facteur premier Q de la cl&eacute; priv&eacute;.
	 *
	 *@param key private key
	 * @return prime Q
	 *
	 */
	public static final BigInteger PrimeQFromPrivateKey(PrivateKey key)
	throws SecureException
	{
		try
		{
			RSAPrivateCrtKeySpec parameters = getPrivateKeySpec(key, ALGORITHM);
			return parameters.getPrimeQ();
		}
		catch (Exception e)
		{
            throw new SecureException(e.getMessage());
		}
	}

    /**<br>
	 * Permet de connaitre le premier exposant (P) associ&eacute; a la cl&eacute; priv&eacute;.
	 *
	 *@param key private key
     * @param bit_length Key size in bits
	 * @return prime exponent P
	 *
	 */
	public static final byte[] PrimeExponentPByteArrayFromPrivateKey(PrivateKey key, int bit_length)
	throws SecureException {
        int modLength = bit_length / 16;
        byte[] modulus_all = PrimeExponentPFromPrivateKey(key).toByteArray();
        if(modulus_all.length == modLength)
            return modulus_all;
        byte[] retVal = new byte[modLength];
        Arrays.fill(retVal, (byte)0x00);
        if(modulus_all.length > modLength)
            System.arraycopy(modulus_all, modulus_all.length-modLength, retVal, 0, modLength);
        else
            System.arraycopy(modulus_all, 0, retVal, modLength-modulus_all.length, modulus_all.length);
        return retVal;
	}

    /**<br>
	 * Permet de connaitre le premier exposant (P) associ&eacute; a la cl&eacute; priv&eacute;.
	 *
	 *@param key private key
	 * @return prime exponent P
	 *
	 */
	public static final BigInteger PrimeExponentPFromPrivateKey(PrivateKey key)
	throws SecureException
	{
		try
		{
			RSAPrivateCrtKeySpec parameters = getPrivateKeySpec(key, ALGORITHM);
			return parameters.getPrimeExponentP();
		}
		catch (Exception e)
		{
            throw new SecureException(e.getMessage());
		}
	}

    /**<br>
	 * Permet de connaitre le second exposant (Q) associ&eacute; a la cl&eacute; priv&eacute;.
	 *
	 *@param key private key
     * @param bit_length Key size in bits
	 * @return prime exponent Q
	 *
	 */
	public static final byte[] PrimeExponentQByteArrayFromPrivateKey(PrivateKey key, int bit_length)
	throws SecureException {
        int modLength = bit_length / 16;
        byte[] modulus_all = PrimeExponentQFromPrivateKey(key).toByteArray();
        if(modulus_all.length == modLength)
            return modulus_all;
        byte[] retVal = new byte[modLength];
        Arrays.fill(retVal, (byte)0x00);
        if(modulus_all.length > modLength)
            System.arraycopy(modulus_all, modulus_all.length-modLength, retVal, 0, modLength);
        else
            System.arraycopy(modulus_all, 0, retVal, modLength-modulus_all.length, modulus_all.length);
        return retVal;
	}

    /**<br>
	 * Permet de connaitre le second exposant (Q) associ&eacute; a la cl&eacute; priv&eacute;.
	 *
	 *@param key private key
	 * @return prime exponent Q
	 *
	 */
	public static final BigInteger PrimeExponentQFromPrivateKey(PrivateKey key)
	throws SecureException
	{
		try
		{
			RSAPrivateCrtKeySpec parameters = getPrivateKeySpec(key, ALGORITHM);
			return parameters.getPrimeExponentQ();
		}
		catch (Exception e)
		{
            throw new SecureException(e.getMessage());
		}
	}


    /**<br>
     * Permet de connaitre le exposant priv&eacute; associ&eacute; a la cl&eacute; priv&eacute;.
     *
     *@param key private key
     * @param bit_length Key size in bits
     * @return private exposant
     *
     */
    public static final byte[] PrivateExponentByteArrayFromPrivateKey(PrivateKey key, int bit_length)
    throws SecureException {
        int modLength = bit_length / 8;
        byte[] modulus_all = PrivateExponentFromPrivateKey(key).toByteArray();
        if(modulus_all.length == modLength)
            return modulus_all;
        byte[] retVal = new byte[modLength];
        Arrays.fill(retVal, (byte)0x00);
        if(modulus_all.length > modLength)
            System.arraycopy(modulus_all, modulus_all.length-modLength, retVal, 0, modLength);
        else
            System.arraycopy(modulus_all, 0, retVal, modLength-modulus_all.length, modulus_all.length);
        return retVal;
    }

    /**<br>
     * Permet de connaitre le exponentPriv&eacute; de la cl&eacute;.
     *
     *@param key private key
     * @return exponentPriv&eacute;
     *
     */
    public static final BigInteger PrivateExponentFromPrivateKey(PrivateKey key)
    throws SecureException {
        try
        {
            RSAPrivateCrtKeySpec parameters = getPrivateKeySpec(key, ALGORITHM);
            return parameters.getPrivateExponent();
        }
        catch (Exception e)
        {
            throw new SecureException(e.getMessage());
        }
    }

    /**<br>
     * Permet de connaitre Crt Coefficient associ&eacute; a la cl&eacute; priv&eacute;.
     *
     *@param key private key
     * @param bit_length Key size in bits
     * @return crt coefficient
     *
     */
    public static final byte[] CrtCoefficientByteArrayFromPrivateKey(PrivateKey key, int bit_length)
    throws SecureException {
        int modLength = bit_length / 16;
        byte[] modulus_all = CrtCoefficientFromPrivateKey(key).toByteArray();
        if(modulus_all.length == modLength)
            return modulus_all;
        byte[] retVal = new byte[modLength];
        Arrays.fill(retVal, (byte)0x00);
        if(modulus_all.length > modLength)
            System.arraycopy(modulus_all, modulus_all.length-modLength, retVal, 0, modLength);
        else
            System.arraycopy(modulus_all, 0, retVal, modLength-modulus_all.length, modulus_all.length);
        return retVal;
    }

    /**<br>
	 * Permet de connaitre Crt Coefficient associ&eacute; a la cl&eacute; priv&eacute;.
	 *
	 *@param key private key
	 * @return crt coefficient
	 *
	 */
	public static final BigInteger CrtCoefficientFromPrivateKey(PrivateKey key)
	throws SecureException
	{
		try
		{
			RSAPrivateCrtKeySpec parameters = getPrivateKeySpec(key, ALGORITHM);
			return parameters.getCrtCoefficient();
		}
		catch (Exception e)
		{
            throw new SecureException(e.getMessage());
		}
	}

    /**<br>
	 * Permet d'afficher la representation correcte d'un objet BigInteger.
	 * BigInteger sert a definir des grand nombre entier pour construire
	 * les clefs
	 *
	 *@param b BigInteger
	 * @return String
	 */
    public final static String PrintBigInteger(BigInteger b)
	{
		byte[] data = b.toByteArray();
		return new StringBuffer().
				append((new StringBuffer()).append("length : ").append(data.length).toString()).
				append((new StringBuffer()).append(", ").append(b).toString()).append(
					(new StringBuffer()).append("\n").append(ByteUtils.BytesToHexString(data)).toString()).
				toString();
	}

    /**
     * Permet d'encoder de la donn&eacute; en RSA
     * @param k k
     * @param data data
     * @return data encode
     */
	public final static byte[] RSAEncode(PublicKey k, byte[] data) throws SecureException {
        return RSAEncode(k, data, PKCS1PADDING);
	}

	public final static byte[] RSAEncode(PublicKey k, byte[] data, int offset, int len) throws SecureException {
        return RSAEncode(k, data, offset, len, PKCS1PADDING);
	}

    /**
	 * Permet d'encoder de la donn&eacute; en RSA et de les crypter
     * @param k k
	 * @param data data
	 * @return data encode
	 */
	public final static byte[] RSAEncrypt(PrivateKey k, byte data[], String algo)
            throws SecureException {
		try {
			Cipher rsa = getCipher(algo);
			rsa.init(Cipher.ENCRYPT_MODE, k);
			return rsa.doFinal(data);
		}
		catch (Exception e) {
            throw new SecureException(e.getMessage());
		}
	}

    public final static byte[] RSAEncode(PublicKey k, byte[] data, String algo) throws SecureException {
		try {
			Cipher rsa = getCipher(algo);
			rsa.init(Cipher.ENCRYPT_MODE, k);
			return rsa.doFinal(data);
		}
		catch (Exception e) {
            throw new SecureException(e.getMessage());
		}
	}

    public final static byte[] RSAEncode(PublicKey k, byte[] data, int offset, int len, String algo) throws SecureException {
		try {
			Cipher rsa = getCipher(algo);
			rsa.init(Cipher.ENCRYPT_MODE, k);
			return rsa.doFinal(data, offset, len);
		}
		catch (Exception e) {
            throw new SecureException(e.getMessage());
		}
	}

    /**
     * Permet d'encoder de la donn&eacute; en RSA avec une cl&eacute; public construite a partir du module
     * @param modulus modulus
     * @param data data
     * @return data encode
     */
    public final static byte[] RSAEncode(byte[] modulus, byte[] data) throws SecureException {
        return RSAEncode(PublicKeyFromModulus(modulus), data, PKCS1PADDING);
    }

    /**<br>
	 * Permet de g&eacute;n&eacute;rer une signature associ&eacute; a une cl&eacute; priv&eacute;e
	 *
	 *@param message data
	 * @return signature
	 */
	public static final byte[] SignatureWithRSASHA1(PrivateKey key, byte[] message) throws SecureException
    {
        return Signature(key, message, SHA1RSA);
    }

    /**<br>
	 * Permet de g&eacute;n&eacute;rer une signature associ&eacute; a une cl&eacute; priv&eacute;e
	 *
	 *@param message data
	 * @return signature
	 */
	public static final byte[] Signature(PrivateKey key, byte[] message, String signatureAlgo) throws SecureException
    {
		try
		{
            Signature sig = getSignature(signatureAlgo);
            sig.initSign((PrivateKey)key);
            sig.update(message);
            byte[] signatureBytes = sig.sign();
            return signatureBytes;
		}
		catch (Exception e)
		{
            throw new SecureException(e.getMessage());
		}
	}

    /**
     * Permet de verifier une signature associ&eacute; a une cl&eacute; public
     * @param key public key
     * @param message data
     * @param signature signature
     * @return true si la signature est valide
     */
    public static final boolean VerifyWithRSASHA1(PublicKey key, byte[] message, byte[] signature) throws SecureException
    {
        return Verify(key, message, signature, SHA1RSA);
    }

    /**
     * Permet de verifier une signature associ&eacute; a une cl&eacute; public
     * @param key public key
     * @param message data
     * @param signature signature
     * @param signatureAlgo algorithm
     * @return true si la signature est valide
     */
    public static final boolean Verify(PublicKey key, byte[] message, byte[] signature, String signatureAlgo)
            throws SecureException
    {
        try
        {
            Signature sig = getSignature(signatureAlgo);
            sig.initVerify(key);
            sig.update(message);
            return sig.verify(signature);
        }
        catch (Exception e)
        {
            throw new SecureException(e.getMessage());
        }
    }

    /**
     * Permet de SHA la donn&eacute;
     * @param key key
     * @param message data
     * @return signed data
     */
	public static final byte[] Digest(
            PrivateKey key,
            byte[] message,
            String cipherAlgo,
            String digestAlgo) throws SecureException
    {
        try
        {
            MessageDigest sha1 = getMessageDigest(digestAlgo);
            byte[] shadata = sha1.digest(message);
            Cipher rsa = getCipher(cipherAlgo);
            rsa.init(Cipher.ENCRYPT_MODE, key);
            return rsa.doFinal(shadata);
        }
        catch (Exception e)
        {
            throw new SecureException(e.getMessage());
        }
	}

    /**<br>
	 * Permet de decoder des donn&eacute;
	 * @param  key key
	 * @param data data
	 * @return data decode
	 */
	public final static byte[] RSADecode(PrivateKey key, byte[] data)
            throws SecureException {
        return RSADecode(key, data, PKCS1PADDING);
	}

	public final static byte[] RSADecode(PrivateKey key, byte[] data,int offset, int len) throws SecureException {
        return RSADecode(key, data, offset, len, PKCS1PADDING);
	}

    /**
	 * Permet de decoder de la donn&eacute; en RSA
	 * @param k k
	 * @param data data string
	 * @return data decode
	 */
	public final static byte[] RSADecode(PrivateKey k, String data) throws SecureException {
        return RSADecode(k, data.getBytes());
	}

    /**<br>
	 * Permet de decoder de la donn&eacute; en Base64 et RSA
	 * @param k k
	 * @param data data string
	 * @return data decode
	 */
	public final static byte[] RSADecodeFromBase64(PrivateKey k, String data) throws SecureException {
        return RSADecode(k, Base64Utils.DecodeByte(data));
	}

    public final static byte[] RSADecode(PrivateKey k, byte[] data, String algo) throws SecureException {
		try {
			Cipher rsa = getCipher(algo);
			rsa.init(Cipher.DECRYPT_MODE, k);
			return rsa.doFinal(data);
		}
		catch (Exception e) {
            throw new SecureException(e.getMessage());
		}
	}

    /**
     * Permet de decoder de la donn&eacute; en RSA
     * @param k private key
     * @param data data byte[]
     * @param offset start
     * @param len len
     * @param algo Algorithm
     * @return data decode
     */
    public final static byte[] RSADecode(PrivateKey k, byte[] data, int offset, int len, String algo)
            throws SecureException {
        try {
            Cipher rsa = getCipher(algo);
            rsa.init(Cipher.DECRYPT_MODE, k);
            return rsa.doFinal(data, offset, len);
        }
        catch (Exception e) {
            throw new SecureException(e.getMessage());
        }
    }

    /**
     * Permet d'encoder de la donn&eacute; en RSA
     * @param k public key
     * @param data data string
     * @return data encode
     */
    public final static byte[] RSAEncode(PublicKey k, String data) throws SecureException {
        return RSAEncode(k, data.getBytes());
    }

    /**
     * Permet d'encoder de la donn&eacute; en RSA puis en Base64
     * @param k public key
     * @param data data byte[]
     * @return data encode
     */
    public final static byte[] RSAEncodeBase64(PublicKey k, byte[] data) throws SecureException {
        return Base64Utils.EncodeByte(RSAEncode(k, data));
    }

    /**
     * Permet de decoder de la donn&eacute; en RSA
     * @param k public key
     * @param data data
     * @param algo Algorithm
     * @return data decode
     */
    public final static byte[] RSADecrypt(PublicKey k, byte[] data, String algo)
            throws SecureException {
        try {
            Cipher rsa = getCipher(algo);
            rsa.init(Cipher.DECRYPT_MODE, k);
            return rsa.doFinal(data);
        }
        catch (Exception e) {
            throw new SecureException(e.getMessage());
        }
    }
	
    public static final PublicKey PublicKeyFromBytes(byte[] keyBytes)
            throws SecureException {

        try {
            X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
            KeyFactory kf = getKeyFactory(ALGORITHM);
            return kf.generatePublic(spec);
        }
        catch (Exception e) {
            throw new SecureException(e.getMessage());
        }
    }
    /**<br>
	 * Permet de g&eacute;n&eacute;rer la cl&eacute; publique &agrave; partir d'une chaine
	 * en base64.
     * @param keyBytes b64 key
     * @return public key
     */
    public static final PublicKey PublicKeyFromBase64String(String keyBytes)
            throws SecureException {
        return PublicKeyFromBytes(Base64Utils.DecodeByte(keyBytes));
    }

	/**<br>
	 * Permet d'obtenir la forme encod&eacute;e de la cl&eacute; publique.
	 *
	 *@param keyBytes public key
	 * @return encoded public key
	 */
	public static final byte[] PublicKeyToByteArray(PublicKey keyBytes)
    {
        return keyBytes.getEncoded();
    }

    /**<br>
	 * Permet d'obtenir le module brut de la cl&eacute; suivi de l'exposant public.
	 *
	 *@param keyBytes public key
	 * @return raw public key
	 */
	public static final byte[] PublicKeyToRawByteArray(RSAKey keyBytes, int byteLength)
    {
        return PublicKeyToRawByteArray(keyBytes.getModulus(), byteLength);
    }

    /**<br>
	 * Permet d'obtenir le module brut de la cl&eacute; suivi de l'exposant public.
	 *
	 *@param keyBytes modulus
	 * @return raw public key
	 */
	public static final byte[] PublicKeyToRawByteArray(BigInteger keyBytes, int byteLength)
    {
        return PublicKeyToRawByteArray(keyBytes.toByteArray(), byteLength);
    }
    /**<br>
	 * Permet d'obtenir le module brut (sans son premier octet) suivi de l'exposant public.
	 *
	 *@param module modulus
	 * @return raw public key
	 */
	public static final byte[] PublicKeyToRawByteArray(byte[] module, int byteLength)
    {
        byte[] bRet = new byte[byteLength  + PUBLIC_EXPONENTS.length];
        System.arraycopy(module, 1, bRet, 0, byteLength);
        System.arraycopy(PUBLIC_EXPONENTS, 0, bRet, byteLength, PUBLIC_EXPONENTS.length);
        return bRet;
    }

    @Deprecated
    public static final PublicKey ToPublicKey(byte[] publicKey) throws SecureException	{
        return PublicKeyFromBytes(publicKey);
    }
	/**<br>
	 * Permet d'obtenir la forme encod&eacute;e de la cl&eacute; publique.
	 *
	 *@param publicKey public key
	 * @return encoded public key
	 */
	@Deprecated
	public static final byte[] PublicKeyRawToByteArray(RSAKey publicKey, int byteLength)
    {
		return PublicKeyToByteArray((PublicKey) publicKey);
	}

    /**<br>
	 * Permet d'encoder la cl&eacute; publique en une chaine base64.
	 *
	 *@param publicKey public key
	 * @return base64 public key
	 */
	public static final String PublicKeyToBase64String(PublicKey publicKey)
    {
		return Base64Utils.EncodeString(publicKey.getEncoded());
	}


    /**<br>
	 * Permet d'encoder la cl&eacute; priv&eacute;e en une chaine base64.
	 *
	 *@param privateKey private key
	 * @return base64 private key
	 */
	public static final String PrivateKeyToBase64String(PrivateKey privateKey)
    {
		return Base64Utils.EncodeString(privateKey.getEncoded());
	}


    public static final PrivateKey PrivateKeyFromComponent(
            byte[] modulus,
            byte[] privateExponent,
            byte[] primeP,
            byte[] primeQ,
            byte[] primeExponentP,
            byte[] primeExponentQ,
            byte[] crtCoefficient)
            throws SecureException
    {
        return PrivateKeyFromComponent(
                ToBigInteger(modulus), new BigInteger(PUBLIC_EXPONENT),
                ToBigInteger(privateExponent), ToBigInteger(primeP),
                ToBigInteger(primeQ), ToBigInteger(primeExponentP),
                ToBigInteger(primeExponentQ), ToBigInteger(crtCoefficient));
    }
    /** Generate the parameter spec. */
    public final static RSAPrivateCrtKeySpec getPrivateKeySpec(PrivateKey key, String algo)
            throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        KeyFactory keyFactory = getKeyFactory(algo);
        return keyFactory.
                getKeySpec(key,
                        RSAPrivateCrtKeySpec.class);
    }

    /** Generate the parameter spec. */
    public final static RSAPublicKeySpec getPublicKeySpec(PublicKey key, String algo)
            throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        KeyFactory keyFactory = getKeyFactory(algo);
        return keyFactory.
                getKeySpec(key,
                        RSAPublicKeySpec.class);
    }

    /**
     * Create a Cipher by specifying the algorithm.
     *
     * @param algo algorithm
     * @return cipher
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     */
    public final static Cipher getCipher(String algo)
            throws NoSuchAlgorithmException, NoSuchPaddingException {
        return Cipher.getInstance(algo);
    }

    /**
     * Creates a KeyFactory that converts public/private keys into a key specification (transparent representation)
     * the underlying key material can be accessed
     *
     * @param algo algorithm
     * @return key factory
     * @throws NoSuchAlgorithmException
     */
    public final static KeyFactory getKeyFactory(String algo)
            throws NoSuchAlgorithmException {
        return KeyFactory.getInstance(algo);
    }

    public final static MessageDigest getMessageDigest(String algo)
            throws NoSuchAlgorithmException{
        return MessageDigest.getInstance(algo);
    }

    public final static KeyPairGenerator getKeyPairGenerator(String algo)
            throws NoSuchAlgorithmException{
        return KeyPairGenerator.getInstance(algo);
    }

    public static final Signature getSignature(String algo)
            throws NoSuchAlgorithmException{
        return Signature.getInstance(algo);
    }
}
