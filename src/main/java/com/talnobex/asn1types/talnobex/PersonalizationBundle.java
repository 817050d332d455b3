/*
 * Wraps a list of StoreDataCmdsSecurityContainer elements in an ASN1Encodable type. The list field
 * carries an @ASN1DefinedBy annotation that names the nested Definer, whose answer for the element
 * type is always StoreDataCmdsSecurityContainer.
 */
package com.talnobex.asn1types.talnobex;

import com.velvefen.pcd.util.asn1.ASN1DefinedBy;
import com.velvefen.pcd.util.asn1.ASN1Definer;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Type;
import com.talnobex.asn1types.gp.securitycontainer.personalization.StoreDataCmdsSecurityContainer;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.List;

@ASN1Type
public class PersonalizationBundle extends ASN1Encodable {

    /**
     * Starts null, so getPackagedPersoCommands returns null until the list constructor or
     * setPersoCommands supplies a list.
     */
    @ASN1DefinedBy(value=Definer.class)
	public List<StoreDataCmdsSecurityContainer> packagedPersoCommands = null;

   
    public PersonalizationBundle() {
    }


	public List<StoreDataCmdsSecurityContainer> getPackagedPersoCommands() {
		return packagedPersoCommands;
	}


	public void setPersoCommands(List<StoreDataCmdsSecurityContainer> packagedPersoCommands) {
		this.packagedPersoCommands = packagedPersoCommands;
	}


	public PersonalizationBundle(List<StoreDataCmdsSecurityContainer> packagedPersoCommands) {
		super();
		this.packagedPersoCommands = packagedPersoCommands;
	}

	/**
	 * Returns StoreDataCmdsSecurityContainer.class for whatever Field it is given and ignores the
	 * argument. As a non-static inner class, it can only be instantiated with an enclosing
	 * PersonalizationBundle instance.
	 */
	public class Definer implements ASN1Definer {

		@Override
		public Type getFieldType(Field field) {
			return StoreDataCmdsSecurityContainer.class;
		}
		
	}
}
