/*
 * Plain data holder for the connector's service directory. It holds product information, two
 * mandatory flags and a list of ServiceDto entries. ProductInformation nests
 * ProductTypeInformation and ProductMiscellaneous. Every setter stores its argument unchanged and
 * every getter returns it, with no validation.
 */
package dan.util.telematik.dto;

import java.util.ArrayList;
import java.util.Date;

/** Das Dienstverzeichnis des Konnektors (GetServices): Produktdaten und Dienste */
public class KonnektorServiceDto
{
	/** Produktdaten des Konnektors */
	public static class ProductInformation
	{
		private Date iInformationDate;
		private ProductTypeInformation iProductTypeInformation;
		private ProductMiscellaneous iProductMiscellaneous;

		public Date getInformationDate()
		{
			return iInformationDate;
		}

		public void setInformationDate(Date pInformationDate)
		{
			iInformationDate = pInformationDate;
		}

		public ProductTypeInformation getProductTypeInformation()
		{
			return iProductTypeInformation;
		}

		public void setProductTypeInformation(ProductTypeInformation pProductTypeInformation)
		{
			iProductTypeInformation = pProductTypeInformation;
		}

		public ProductMiscellaneous getProductMiscellaneous()
		{
			return iProductMiscellaneous;
		}

		public void setProductMiscellaneous(ProductMiscellaneous pProductMiscellaneous)
		{
			iProductMiscellaneous = pProductMiscellaneous;
		}
	}

	/** Produkttyp und dessen Version */
	public static class ProductTypeInformation
	{
		private String iProductTypeVersion;

		public String getProductTypeVersion()
		{
			return iProductTypeVersion;
		}

		public void setProductTypeVersion(String pProductTypeVersion)
		{
			iProductTypeVersion = pProductTypeVersion;
		}
	}

	/** Produktname und Hersteller */
	public static class ProductMiscellaneous
	{
		private String iProductName;
		private String iProductVendorName;

		public String getProductName()
		{
			return iProductName;
		}

		public void setProductName(String pProductName)
		{
			iProductName = pProductName;
		}

		public String getProductVendorName()
		{
			return iProductVendorName;
		}

		public void setProductVendorName(String pProductVendorName)
		{
			iProductVendorName = pProductVendorName;
		}
	}

	/**
	 * Null until set. To reach the type version, a caller goes through getProductInformation() and
	 * then getProductTypeInformation(), and either step can return null.
	 */
	private ProductInformation iProductInformation;
	/**
	 * Both flags default to false when never set, so a missing value reads as not mandatory.
	 */
	private boolean iTlsMandatory;
	private boolean iClientAuthenticationMandatory;
	/**
	 * Stored and returned as the same list instance, so changes made by a caller through either
	 * reference are visible here.
	 */
	private ArrayList<ServiceDto> iServiceInformation;

	public ProductInformation getProductInformation()
	{
		return iProductInformation;
	}

	public void setProductInformation(ProductInformation pProductInformation)
	{
		iProductInformation = pProductInformation;
	}

	public boolean isTlsMandatory()
	{
		return iTlsMandatory;
	}

	public void setTlsMandatory(boolean pTlsMandatory)
	{
		iTlsMandatory = pTlsMandatory;
	}

	public boolean isClientAuthenticationMandatory()
	{
		return iClientAuthenticationMandatory;
	}

	public void setClientAuthenticationMandatory(boolean pClientAuthenticationMandatory)
	{
		iClientAuthenticationMandatory = pClientAuthenticationMandatory;
	}

	public ArrayList<ServiceDto> getServiceInformation()
	{
		return iServiceInformation;
	}

	public void setServiceInformation(ArrayList<ServiceDto> pServiceInformation)
	{
		iServiceInformation = pServiceInformation;
	}
}
