/*
 * Holds an ASN.1 sequence, tagged application 9, of an optional procedure id, an optional unblock
 * response and raw key material. Two readers decode keyMaterial on demand into install elements or
 * signature elements. Each keeps a successful result in a transient field for later calls.
 */
package com.talnobex.asn1types.gp.cryptographicdata;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Transient;
import com.velvefen.pcd.util.asn1.BERDecoder;
import com.velvefen.pcd.util.asn1.Position;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 9)
public class CryptographicData extends ASN1Encodable {
  @ASN1Transient
  public InstallL1SDElements installSDElements;

  @ASN1Transient
  public SignatureElements se;

  @Position(i = 2)
  public byte[] keyMaterial;

  @ASN1Optional
  @Position(i = 1)
  public UnblockSDResponseCryptoData unblockSDResponseCryptoData;

  @ASN1Optional
  @Position(i = 0)
  public Integer cryptoProcID;

  /**
   * Optional
   */
  public Integer getCryptoProcID() {
      return cryptoProcID;
  }
  public InstallL1SDElements getInstallL1SDElements() {
      // Without key material the result is null, and this is checked before the cache.
      if (keyMaterial == null) return null;
      if (installSDElements == null) {
          final BERDecoder decoder = new BERDecoder(new ByteArrayInputStream(keyMaterial));
          try {
              installSDElements = decoder.readObject(InstallL1SDElements.class);
          } catch (IOException e) {
              // A decode failure is logged at SEVERE and swallowed. The cache stays null, so the
              // caller gets null and the next call tries the decode again.
              Logger.getLogger(CryptographicData.class.getName()).log(Level.SEVERE, null, e);
          }
      }
      return installSDElements;
  }
  public byte[] getKeyMaterial() {
      return keyMaterial;
  }
  public SignatureElements getSignatureElements() throws IOException {
      if (keyMaterial == null) return null;
      if (se == null) {
          // Unlike the install-elements reader, an IOException from decoding reaches the caller
          // and nothing is cached, so a later call decodes again.
          se = new BERDecoder(new ByteArrayInputStream(keyMaterial)).readObject(SignatureElements.class);
      }
      return se;
  }
  /**
   * Optional
   */
  public UnblockSDResponseCryptoData getUnblockSDResponseCryptoData() {
      return unblockSDResponseCryptoData;
  }
  public CryptographicData() {}
  public CryptographicData(Integer cryptoProcID, byte[] keyMaterial) {
      this.cryptoProcID = cryptoProcID;
      this.keyMaterial = keyMaterial;
  }
}
