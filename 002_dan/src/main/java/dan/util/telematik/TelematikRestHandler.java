/*
 * Sends HTTPS REST requests to a TI service configured per Mandant and turns the JSON replies into
 * DTOs or plain values. Each public Abfrage constant builds a one-shot TelematikFrageAbstract. Its
 * doRequest fills a path template from an AbfrageParameter, calls doRequestGet, doRequestPost or
 * doRequestPUT, and on success parses the raw reply into the result. The shared doRequestInternal
 * gets a per-Mandant cache entry (signed JWT and base URL) from the singleton and opens the
 * connection with the SSL context built from the configured certificate. It sends the bearer token
 * and optional body, and checkErrorCode turns every code except 200, 201 and 204 into a
 * TIServiceRestException. The singleton holds shared state: the last queried configuration, the
 * SSL context, the signing key and the cache map keyed by Mandant id, and getMandantCache
 * refreshes the configuration on each request.
 */
package dan.util.telematik;

import com.fasterxml.jackson.databind.ObjectMapper;

import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.danReport.print.definition.util.DanRDummyController;
import dan.database.DanConnection;
import dan.database.User;
import dan.gui.progressbar.DanProgressRunner;
import dan.project.licence.WBModuleLicenceTypes;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.telematik.TiServiceConfiguration;
import dan.util.DanJSONUtil;
import dan.util.DanStringList;
import dan.util.DanUtil;
import dan.util.telematik.dto.ContactDto;
import dan.util.telematik.dto.KonnektorResourceInformationDto;
import dan.util.telematik.dto.KonnektorServiceDto;
import dan.util.telematik.dto.PinResultDto;
import dan.util.telematik.dto.PinStatusDto;
import dan.util.telematik.dto.TiCardDTO;
import dan.util.telematik.dto.TiCardTerminalDTO;
import dan.util.telematik.dto.TiKimMailboxConfigurationDTO;
import dan.util.telematik.dto.TiKonnektorConfigurationDTO;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Reached only through getInstsance, since the constructor is private; all state below is shared
 * by every caller and thread.
 */
public class TelematikRestHandler
{
	/**
	 * Strategy for one kind of request: build binds parameters, context and optional window into a
	 * request object, which doAnfrage runs at once. The type parameters only shape doAnfrage's
	 * return type; every constant here uses the base AbfrageParameter and AbfrageResult.
	 */
	public abstract static class Abfrage<P extends AbfrageParameter, R extends AbfrageResult>
	{
		/**
		 * A null window makes the request run on the calling thread; a non-null one routes it
		 * through a progress runner in doRequestInternal.
		 */
		public abstract TelematikFrageAbstract<P, R> build(P pParam, TelematikRestContext pContext, Window pWindow);
	}

	/**
	 * Reads one Mandant's connector configuration; the parameter must hold a value for the key
	 * mandantId, because the path contains the placeholder {mandantId}.
	 */
	public static Abfrage GETKONNEKTORCONFIG = new Abfrage<AbfrageParameter, AbfrageResult>()
	{
		@Override
		public TelematikFrageAbstract<AbfrageParameter, AbfrageResult> build(AbfrageParameter pParam, TelematikRestContext pContext,
								Window pWindow)
		{
			return new TelematikFrageAbstract<AbfrageParameter, AbfrageResult>(pParam, pContext)
			{
				@Override
				public AbfrageResult doRequest() throws Exception
				{
					// With a null extension map, buildUrl only replaces placeholders in the path
					// and appends no query part; for example mandantId=7 gives
					// "/Konnektor/Configuration/7".
					String lUrl = TelematikRestHandler.buildUrl(fGETKONNEKTORCONFIG, null, pParam);
					// This overload passes no parameter object, so doRequestInternal neither
					// enables output nor writes a body.
					AbfrageResult lResult = TelematikRestHandler.doRequestGet(lUrl, pContext, pWindow);
					// Only an exact 200 is parsed; 201 or 204 leave the result object null while
					// the raw text stays available.
					if (lResult.getResponseCode() == 200)
					{
						ObjectMapper lMapper = new ObjectMapper();
						// A reply that does not match the DTO makes readValue throw, and the
						// exception leaves doRequest and doAnfrage unchanged.
						TiKonnektorConfigurationDTO lKonnektorConfigurationDTO = lMapper.readValue(lResult.getResultRaw(),
																TiKonnektorConfigurationDTO.class);
						lResult.setResult(lKonnektorConfigurationDTO);
					}
					return lResult;
				}
			};
		}
	};
	/**
	 * Reads all mailbox configurations of the Mandant named by the mandantId parameter.
	 */
	public static Abfrage GETKIMMAILBOXCONFIG = new Abfrage<AbfrageParameter, AbfrageResult>()
	{
		@Override
		public TelematikFrageAbstract<AbfrageParameter, AbfrageResult> build(AbfrageParameter pParam, TelematikRestContext pContext,
								Window pWindow)
		{
			return new TelematikFrageAbstract<AbfrageParameter, AbfrageResult>(pParam, pContext)
			{
				@Override
				public AbfrageResult doRequest() throws Exception
				{
					String lUrl = TelematikRestHandler.buildUrl(fGETKIMMAILBOXCONFIG, null, pParam);
					AbfrageResult lResult = TelematikRestHandler.doRequestGet(lUrl, pContext, pWindow);
					if (lResult.getResponseCode() == 200)
					{
						ObjectMapper lMapper = new ObjectMapper();
						// The JSON array is copied into an ArrayList so callers receive a growable
						// list; an empty array "[]" yields an empty list, not null.
						TiKimMailboxConfigurationDTO[] lKimMailboxConfigurationDTOs = lMapper.readValue(lResult.getResultRaw(),
																TiKimMailboxConfigurationDTO[].class);
						ArrayList<TiKimMailboxConfigurationDTO> lKimConfList = new ArrayList<TiKimMailboxConfigurationDTO>(
																Arrays.asList(lKimMailboxConfigurationDTOs));
						lResult.setResult(lKimConfList);
					}
					return lResult;
				}
			};
		}
	};
	/**
	 * Lists card terminals, choosing the endpoint by the service version in the singleton's
	 * configuration.
	 */
	public static Abfrage GETCARDTERMINALS = new Abfrage<AbfrageParameter, AbfrageResult>()
	{
		@Override
		public TelematikFrageAbstract<AbfrageParameter, AbfrageResult> build(AbfrageParameter pParam, TelematikRestContext pContext,
								Window pWindow)
		{
			return new TelematikFrageAbstract<AbfrageParameter, AbfrageResult>(pParam, pContext)
			{
				@Override
				public AbfrageResult doRequest() throws Exception
				{
					AbfrageResult lResult = new AbfrageResult();
					// getConf returns the configuration stored by the last getMandantCache call,
					// which runs inside the request helpers below this branch. Before any request
					// has run it is null and the older GET endpoint is chosen.
					if (TelematikRestHandler.getInstsance().getConf() != null
															&& TelematikRestHandler.getInstsance().getConf().isCurrentVerisonEqualOrGreaterThan(
																									"1.2.0.0"))
					{
						// getExtendendMap gives each parameter key a "key={key}" template, so
						// buildUrl also lists every parameter in the query part; for a key
						// konnektorId with value K1 the entry becomes "konnektorId=K1".
						String lUrl = TelematikRestHandler.buildUrl(fPOSTCARDTERMINALSFORKONNEKTOR, TelematikRestHandler.getExtendendMap(
																												pParam), pParam);
						// The POST variant passes the parameter object, so a body set through
						// setBody is written in addition to the query arguments.
						lResult = TelematikRestHandler.doRequestPost(lUrl, pParam, pContext, pWindow);
					}
					else
					{
						String lUrl = TelematikRestHandler.buildUrl(fGETCARDTERMINALS, TelematikRestHandler.getExtendendMap(pParam), pParam);
						lResult = TelematikRestHandler.doRequestGet(lUrl, pParam, pContext, pWindow);
					}
					// The emptiness check covers replies without content, such as 204, which would
					// otherwise be handed to the JSON parser as an empty string.
					if (lResult.isResultOK() && !DanUtil.isEmpty(lResult.getResultRaw()))
					{
						ObjectMapper lMapper = new ObjectMapper();
						TiCardTerminalDTO[] lCardTerminalDTOs = lMapper.readValue(lResult.getResultRaw(), TiCardTerminalDTO[].class);
						ArrayList<TiCardTerminalDTO> lTerminalDTOList = new ArrayList<TiCardTerminalDTO>(Arrays.asList(lCardTerminalDTOs));
						lResult.setResult(lTerminalDTOList);
					}
					return lResult;
				}
			};
		}
	};

	/**
	 * Creates a connector configuration by posting to the same path the GET uses; the reply text
	 * is turned into a Long that callers read through getResultLong.
	 */
	public static Abfrage POSTKONNEKTORCONFIG = new Abfrage<AbfrageParameter, AbfrageResult>()
	{
		@Override
		public TelematikFrageAbstract<AbfrageParameter, AbfrageResult> build(AbfrageParameter pParam, TelematikRestContext pContext,
								Window pWindow)
		{
			return new TelematikFrageAbstract<AbfrageParameter, AbfrageResult>(pParam, pContext)
			{
				@Override
				public AbfrageResult doRequest() throws Exception
				{
					String lUrl = TelematikRestHandler.buildUrl(fGETKONNEKTORCONFIG, null, pParam);
					AbfrageResult lResult = TelematikRestHandler.doRequestPost(lUrl, pParam, pContext, pWindow);
					// After doRequestPost returns, checkErrorCode has already thrown for any other
					// code, so this branch is taken for 200, 201 and 204.
					if (lResult.isResultOK())
					{
						lResult.setResult(DanJSONUtil.parseToLong(lResult.getResultRaw()));
					}
					return lResult;
				}
			};
		}
	};
	/**
	 * Updates a connector configuration and, when the service answers with content, returns the
	 * stored configuration as a DTO.
	 */
	public static Abfrage PUTKONNEKTORCONFIG = new Abfrage<AbfrageParameter, AbfrageResult>()
	{
		@Override
		public TelematikFrageAbstract<AbfrageParameter, AbfrageResult> build(AbfrageParameter pParam, TelematikRestContext pContext,
								Window pWindow)
		{
			return new TelematikFrageAbstract<AbfrageParameter, AbfrageResult>(pParam, pContext)
			{
				@Override
				public AbfrageResult doRequest() throws Exception
				{
					String lUrl = TelematikRestHandler.buildUrl(fGETKONNEKTORCONFIG, null, pParam);
					AbfrageResult lResult = TelematikRestHandler.doRequestPUT(lUrl, pParam, pContext, pWindow);
					if (lResult.isResultOK() && !DanUtil.isEmpty(lResult.getResultRaw()))
					{
						ObjectMapper lMapper = new ObjectMapper();
						TiKonnektorConfigurationDTO lKonnektorConfigurationDTO = lMapper.readValue(lResult.getResultRaw(),
																TiKonnektorConfigurationDTO.class);
						lResult.setResult(lKonnektorConfigurationDTO);
					}
					return lResult;
				}
			};
		}
	};
	/**
	 * Only the response code, message and raw text are filled; getResult stays null for this
	 * request.
	 */
	public static Abfrage PUTKIMMAILBOXCONFIG = new Abfrage<AbfrageParameter, AbfrageResult>()
	{
		@Override
		public TelematikFrageAbstract<AbfrageParameter, AbfrageResult> build(AbfrageParameter pParam, TelematikRestContext pContext,
								Window pWindow)
		{
			return new TelematikFrageAbstract<AbfrageParameter, AbfrageResult>(pParam, pContext)
			{
				@Override
				public AbfrageResult doRequest() throws Exception
				{
					String lUrl = TelematikRestHandler.buildUrl(fGETKIMMAILBOXCONFIG, null, pParam);
					AbfrageResult lResult = TelematikRestHandler.doRequestPUT(lUrl, pParam, pContext, pWindow);
					return lResult;
				}
			};
		}
	};
	/**
	 * Creates a mailbox configuration; the reply text is parsed into a Long for getResultLong,
	 * here without a prior isResultOK check.
	 */
	public static Abfrage POSTKIMMAILBOXCONFIG = new Abfrage<AbfrageParameter, AbfrageResult>()
	{
		@Override
		public TelematikFrageAbstract<AbfrageParameter, AbfrageResult> build(AbfrageParameter pParam, TelematikRestContext pContext,
								Window pWindow)
		{
			return new TelematikFrageAbstract<AbfrageParameter, AbfrageResult>(pParam, pContext)
			{
				@Override
				public AbfrageResult doRequest() throws Exception
				{
					String lUrl = TelematikRestHandler.buildUrl(fGETKIMMAILBOXCONFIG, null, pParam);
					AbfrageResult lResult = TelematikRestHandler.doRequestPost(lUrl, pParam, pContext, pWindow);
					lResult.setResult(DanJSONUtil.parseToLong(lResult.getResultRaw()));
					return lResult;
				}
			};
		}
	};

	/**
	 * The ping path has no placeholders and the parameter object is not used, so the fixed path is
	 * requested as is.
	 */
	public static Abfrage GETTIRESTSERVCIEPING = new Abfrage<AbfrageParameter, AbfrageResult>()
	{
		@Override
		public TelematikFrageAbstract<AbfrageParameter, AbfrageResult> build(AbfrageParameter pParam, TelematikRestContext pContext,
								Window pWindow)
		{
			return new TelematikFrageAbstract<AbfrageParameter, AbfrageResult>(pParam, pContext)
			{
				@Override
				public AbfrageResult doRequest() throws Exception
				{
					// Calls the GET overload without parameters, so no output stream is opened
					// even if a parameter object was given.
					AbfrageResult lResult = TelematikRestHandler.doRequestGet(fGETTISERVICEPING, pContext, pWindow);
					return lResult;
				}

			};
		}
	};

	public static Abfrage GETCARDS = new Abfrage<AbfrageParameter, AbfrageResult>()
	{
		@Override
		public TelematikFrageAbstract<AbfrageParameter, AbfrageResult> build(AbfrageParameter pParam, TelematikRestContext pContext,
								Window pWindow)
		{
			return new TelematikFrageAbstract<AbfrageParameter, AbfrageResult>(pParam, pContext)
			{
				@Override
				public AbfrageResult doRequest() throws Exception
				{
					// This initial result carries the default code 400, but both branches replace
					// it with the helper's result before it is checked.
					AbfrageResult lResult = new AbfrageResult();
					if (TelematikRestHandler.getInstsance().getConf() != null
															&& TelematikRestHandler.getInstsance().getConf().isCurrentVerisonEqualOrGreaterThan(
																									"1.2.0.0"))
					{
						String lUrl = TelematikRestHandler.buildUrl(fPOSTCARDSFORKONNEKTOR, TelematikRestHandler.getExtendendMap(pParam), pParam);
						lResult = TelematikRestHandler.doRequestPost(lUrl, pParam, pContext, pWindow);
					}
					else
					{
						String lUrl = TelematikRestHandler.buildUrl(fGETCARDS, TelematikRestHandler.getExtendendMap(pParam), pParam);
						lResult = TelematikRestHandler.doRequestGet(lUrl, pParam, pContext, pWindow);
					}

					if (lResult.isResultOK() && !DanUtil.isEmpty(lResult.getResultRaw()))
					{
						ObjectMapper lMapper = new ObjectMapper();
						TiCardDTO[] lCardDTOs = lMapper.readValue(lResult.getResultRaw(), TiCardDTO[].class);
						ArrayList<TiCardDTO> lCardDTOList = new ArrayList<TiCardDTO>(Arrays.asList(lCardDTOs));
						lResult.setResult(lCardDTOList);
					}
					return lResult;
				}
			};
		}
	};

	/**
	 * Reads the status of one PIN; the parameters travel as query arguments in both branches and
	 * as a body too on the POST path.
	 */
	public static Abfrage GETPINSTATUS = new Abfrage<AbfrageParameter, AbfrageResult>()
	{
		@Override
		public TelematikFrageAbstract<AbfrageParameter, AbfrageResult> build(AbfrageParameter pParam, TelematikRestContext pContext,
								Window pWindow)
		{
			return new TelematikFrageAbstract<AbfrageParameter, AbfrageResult>(pParam, pContext)
			{
				@Override
				public AbfrageResult doRequest() throws Exception
				{
					AbfrageResult lResult = new AbfrageResult();
					if (TelematikRestHandler.getInstsance().getConf() != null
															&& TelematikRestHandler.getInstsance().getConf().isCurrentVerisonEqualOrGreaterThan(
																									"1.2.0.0"))
					{
						String lUrl = TelematikRestHandler.buildUrl(fPOSTPINSTATUSFORKONNEKTOR, TelematikRestHandler.getExtendendMap(
																												pParam), pParam);
						lResult = TelematikRestHandler.doRequestPost(lUrl, pParam, pContext, pWindow);
					}
					else
					{
						String lUrl = TelematikRestHandler.buildUrl(fGETPINSTATUS, TelematikRestHandler.getExtendendMap(pParam), pParam);
						lResult = TelematikRestHandler.doRequestGet(lUrl, pParam, pContext, pWindow);
					}
					if (lResult.isResultOK() && !DanUtil.isEmpty(lResult.getResultRaw()))
					{
						ObjectMapper lMapper = new ObjectMapper();
						PinStatusDto lPinStatusDto = lMapper.readValue(lResult.getResultRaw(), PinStatusDto.class);
						lResult.setResult(lPinStatusDto);
					}
					return lResult;
				}
			};
		}
	};

	/**
	 * Verifies a PIN; both branches use POST and differ only in the endpoint path, so a body set
	 * through setBody is sent either way.
	 */
	public static Abfrage POSTVERIFYPIN = new Abfrage<AbfrageParameter, AbfrageResult>()
	{
		@Override
		public TelematikFrageAbstract<AbfrageParameter, AbfrageResult> build(AbfrageParameter pParam, TelematikRestContext pContext,
								Window pWindow)
		{
			return new TelematikFrageAbstract<AbfrageParameter, AbfrageResult>(pParam, pContext)
			{
				@Override
				public AbfrageResult doRequest() throws Exception
				{
					AbfrageResult lResult = new AbfrageResult();
					if (TelematikRestHandler.getInstsance().getConf() != null
															&& TelematikRestHandler.getInstsance().getConf().isCurrentVerisonEqualOrGreaterThan(
																									"1.2.0.0"))
					{
						String lUrl = TelematikRestHandler.buildUrl(fPOSTVERIFYPINFORKONNEKTOR, TelematikRestHandler.getExtendendMap(pParam),
																pParam);
						lResult = TelematikRestHandler.doRequestPost(lUrl, pParam, pContext, pWindow);
					}
					else
					{
						String lUrl = TelematikRestHandler.buildUrl(fPOSTVERIFYPIN, TelematikRestHandler.getExtendendMap(pParam), pParam);
						lResult = TelematikRestHandler.doRequestPost(lUrl, pParam, pContext, pWindow);
					}
					// The verify and change replies share the PinResultDto shape, so both
					// constants parse the same way.
					if (lResult.isResultOK() && !DanUtil.isEmpty(lResult.getResultRaw()))
					{
						ObjectMapper lMapper = new ObjectMapper();
						PinResultDto lPinResultDto = lMapper.readValue(lResult.getResultRaw(), PinResultDto.class);
						lResult.setResult(lPinResultDto);
					}
					return lResult;
				}
			};
		}
	};

	/**
	 * Changes a PIN; both branches use PUT and differ only in the endpoint path.
	 */
	public static Abfrage PUTCHANGEPIN = new Abfrage<AbfrageParameter, AbfrageResult>()
	{
		@Override
		public TelematikFrageAbstract<AbfrageParameter, AbfrageResult> build(AbfrageParameter pParam, TelematikRestContext pContext,
								Window pWindow)
		{
			return new TelematikFrageAbstract<AbfrageParameter, AbfrageResult>(pParam, pContext)
			{
				@Override
				public AbfrageResult doRequest() throws Exception
				{
					AbfrageResult lResult = new AbfrageResult();
					if (TelematikRestHandler.getInstsance().getConf() != null
															&& TelematikRestHandler.getInstsance().getConf().isCurrentVerisonEqualOrGreaterThan(
																									"1.2.0.0"))
					{
						String lUrl = TelematikRestHandler.buildUrl(fPUTCHANGEPINFORKONNEKTOR, TelematikRestHandler.getExtendendMap(pParam),
																pParam);
						lResult = TelematikRestHandler.doRequestPUT(lUrl, pParam, pContext, pWindow);
					}
					else
					{
						String lUrl = TelematikRestHandler.buildUrl(fPUTCHANGEPIN, TelematikRestHandler.getExtendendMap(pParam), pParam);
						lResult = TelematikRestHandler.doRequestPUT(lUrl, pParam, pContext, pWindow);
					}
					if (lResult.isResultOK() && !DanUtil.isEmpty(lResult.getResultRaw()))
					{
						ObjectMapper lMapper = new ObjectMapper();
						PinResultDto lPinResultDto = lMapper.readValue(lResult.getResultRaw(), PinResultDto.class);
						lResult.setResult(lPinResultDto);
					}
					return lResult;
				}
			};
		}
	};

	/**
	 * Reads the connector's resource information, switching between POST and GET by version like
	 * the card queries.
	 */
	public static Abfrage GETRESOURCEINFO = new Abfrage<AbfrageParameter, AbfrageResult>()
	{
		@Override
		public TelematikFrageAbstract<AbfrageParameter, AbfrageResult> build(AbfrageParameter pParam, TelematikRestContext pContext,
								Window pWindow)
		{
			return new TelematikFrageAbstract<AbfrageParameter, AbfrageResult>(pParam, pContext)
			{
				@Override
				public AbfrageResult doRequest() throws Exception
				{
					AbfrageResult lResult = new AbfrageResult();
					if (TelematikRestHandler.getInstsance().getConf() != null
															&& TelematikRestHandler.getInstsance().getConf().isCurrentVerisonEqualOrGreaterThan(
																									"1.2.0.0"))
					{
						String lUrl = TelematikRestHandler.buildUrl(fPOSTRESOURCEINFOFORKONNEKTOR, TelematikRestHandler.getExtendendMap(
																												pParam), pParam);
						lResult = TelematikRestHandler.doRequestPost(lUrl, pParam, pContext, pWindow);
					}
					else
					{
						String lUrl = TelematikRestHandler.buildUrl(fGETRESOURCEINFO, TelematikRestHandler.getExtendendMap(pParam), pParam);
						lResult = TelematikRestHandler.doRequestGet(lUrl, pParam, pContext, pWindow);
					}
					if (lResult.isResultOK() && !DanUtil.isEmpty(lResult.getResultRaw()))
					{
						ObjectMapper lMapper = new ObjectMapper();
						KonnektorResourceInformationDto lResourceInfo = lMapper.readValue(lResult.getResultRaw(),
																KonnektorResourceInformationDto.class);
						lResult.setResult(lResourceInfo);
					}
					return lResult;
				}

			};
		}
	};

	/**
	 * Searches the directory by name; both branches use GET and differ only in the path, and the
	 * matches come back as a list of ContactDto.
	 */
	public static Abfrage LDAPBYNAME = new Abfrage<AbfrageParameter, AbfrageResult>()
	{
		@Override
		public TelematikFrageAbstract<AbfrageParameter, AbfrageResult> build(AbfrageParameter pParam, TelematikRestContext pContext,
								Window pWindow)
		{
			return new TelematikFrageAbstract<AbfrageParameter, AbfrageResult>(pParam, pContext)
			{
				@Override
				public AbfrageResult doRequest() throws Exception
				{
					AbfrageResult lResult = new AbfrageResult();
					if (TelematikRestHandler.getInstsance().getConf() != null
															&& TelematikRestHandler.getInstsance().getConf().isCurrentVerisonEqualOrGreaterThan(
																									"1.2.0.0"))
					{
						String lUrl = TelematikRestHandler.buildUrl(fLDAPNAMEFORKONNEKTOR, TelematikRestHandler.getExtendendMap(pParam), pParam);

						// Because the parameter object is passed, doRequestInternal enables output
						// and writes any body even though the method is GET.
						lResult = TelematikRestHandler.doRequestGet(lUrl, pParam, pContext, pWindow);
					}
					else
					{
						String lUrl = TelematikRestHandler.buildUrl(fLDAPNAME, TelematikRestHandler.getExtendendMap(pParam), pParam);

						lResult = TelematikRestHandler.doRequestGet(lUrl, pParam, pContext, pWindow);
					}
					if (lResult.isResultOK() && !DanUtil.isEmpty(lResult.getResultRaw()))
					{
						ObjectMapper lMapper = new ObjectMapper();
						ContactDto[] lContactDtos = lMapper.readValue(lResult.getResultRaw(), ContactDto[].class);
						ArrayList<ContactDto> lContactList = new ArrayList<ContactDto>(Arrays.asList(lContactDtos));
						lResult.setResult(lContactList);
					}
					return lResult;
				}
			};
		}
	};

	/**
	 * KONNEKTOR
	 * 
	 */
	public static Abfrage GETSERVICES = new Abfrage<AbfrageParameter, AbfrageResult>()
	{
		// Reads the connector services with a single GET endpoint; unlike the neighbouring queries
		// there is no version switch here.
		@Override
		public TelematikFrageAbstract<AbfrageParameter, AbfrageResult> build(AbfrageParameter pParam, TelematikRestContext pContext,
								Window pWindow)
		{
			return new TelematikFrageAbstract<AbfrageParameter, AbfrageResult>(pParam, pContext)
			{
				@Override
				public AbfrageResult doRequest() throws Exception
				{
					AbfrageResult lResult = new AbfrageResult();
					String lUrl = TelematikRestHandler.buildUrl(fGETSERVICES, TelematikRestHandler.getExtendendMap(pParam), pParam);
					lResult = TelematikRestHandler.doRequestGet(lUrl, pParam, pContext, pWindow);
					if (lResult.isResultOK() && !DanUtil.isEmpty(lResult.getResultRaw()))
					{
						ObjectMapper lMapper = new ObjectMapper();
						KonnektorServiceDto lServices = lMapper.readValue(lResult.getResultRaw(), KonnektorServiceDto.class);
						lResult.setResult(lServices);
					}
					return lResult;
				}
			};
		}
	};

	/**
	 * Directory search by e-mail; the flow matches LDAPBYNAME and yields a list of ContactDto.
	 */
	public static Abfrage LDAPBYEMAIL = new Abfrage<AbfrageParameter, AbfrageResult>()
	{
		@Override
		public TelematikFrageAbstract<AbfrageParameter, AbfrageResult> build(AbfrageParameter pParam, TelematikRestContext pContext,
								Window pWindow)
		{
			return new TelematikFrageAbstract<AbfrageParameter, AbfrageResult>(pParam, pContext)
			{
				@Override
				public AbfrageResult doRequest() throws Exception
				{
					AbfrageResult lResult = new AbfrageResult();
					if (TelematikRestHandler.getInstsance().getConf() != null
															&& TelematikRestHandler.getInstsance().getConf().isCurrentVerisonEqualOrGreaterThan(
																									"1.2.0.0"))
					{
						String lUrl = TelematikRestHandler.buildUrl(fLDAPEMAILFORKONNEKTOR, TelematikRestHandler.getExtendendMap(pParam), pParam);

						lResult = TelematikRestHandler.doRequestGet(lUrl, pParam, pContext, pWindow);
					}
					else
					{
						String lUrl = TelematikRestHandler.buildUrl(fLDAPEMAIL, TelematikRestHandler.getExtendendMap(pParam), pParam);

						lResult = TelematikRestHandler.doRequestGet(lUrl, pParam, pContext, pWindow);
					}
					if (lResult.isResultOK() && !DanUtil.isEmpty(lResult.getResultRaw()))
					{
						ObjectMapper lMapper = new ObjectMapper();
						ContactDto[] lContactDtos = lMapper.readValue(lResult.getResultRaw(), ContactDto[].class);
						ArrayList<ContactDto> lContactList = new ArrayList<ContactDto>(Arrays.asList(lContactDtos));
						lResult.setResult(lContactList);
					}
					return lResult;
				}
			};
		}
	};

	/**
	 * Directory search by organisation; the flow matches LDAPBYNAME and yields a list of
	 * ContactDto.
	 */
	public static Abfrage LDAPBYORGANISATION = new Abfrage<AbfrageParameter, AbfrageResult>()
	{
		@Override
		public TelematikFrageAbstract<AbfrageParameter, AbfrageResult> build(AbfrageParameter pParam, TelematikRestContext pContext,
								Window pWindow)
		{
			return new TelematikFrageAbstract<AbfrageParameter, AbfrageResult>(pParam, pContext)
			{
				@Override
				public AbfrageResult doRequest() throws Exception
				{
					AbfrageResult lResult = new AbfrageResult();
					if (TelematikRestHandler.getInstsance().getConf() != null
															&& TelematikRestHandler.getInstsance().getConf().isCurrentVerisonEqualOrGreaterThan(
																									"1.2.0.0"))
					{
						String lUrl = TelematikRestHandler.buildUrl(fLDAPORGANISATIONFORKONNEKTOR, TelematikRestHandler.getExtendendMap(pParam),
																pParam);

						lResult = TelematikRestHandler.doRequestGet(lUrl, pParam, pContext, pWindow);
					}
					else
					{
						String lUrl = TelematikRestHandler.buildUrl(fLDAPORGANISATION, TelematikRestHandler.getExtendendMap(pParam), pParam);

						lResult = TelematikRestHandler.doRequestGet(lUrl, pParam, pContext, pWindow);
					}
					if (lResult.isResultOK() && !DanUtil.isEmpty(lResult.getResultRaw()))
					{
						ObjectMapper lMapper = new ObjectMapper();
						ContactDto[] lContactDtos = lMapper.readValue(lResult.getResultRaw(), ContactDto[].class);
						ArrayList<ContactDto> lContactList = new ArrayList<ContactDto>(Arrays.asList(lContactDtos));
						lResult.setResult(lContactList);
					}
					return lResult;
				}

			};
		}
	};

	/**
	 * Posts to one mailbox, whose id fills the {mailboxId} placeholder; the reply is left as raw
	 * text without parsing.
	 */
	public static Abfrage SENDANDRECEIVE = new Abfrage<AbfrageParameter, AbfrageResult>()
	{
		@Override
		public TelematikFrageAbstract<AbfrageParameter, AbfrageResult> build(AbfrageParameter pParam, TelematikRestContext pContext,
								Window pWindow)
		{
			return new TelematikFrageAbstract<AbfrageParameter, AbfrageResult>(pParam, pContext)
			{
				@Override
				public AbfrageResult doRequest() throws Exception
				{
					String lUrl = TelematikRestHandler.buildUrl(fSENDANDRECEIVE, null, pParam);
					AbfrageResult lResult = TelematikRestHandler.doRequestPost(lUrl, pParam, pContext, pWindow);
					return lResult;
				}

			};
		}

	};

	/**
	 * Singleton - Instanz
	 */
	private static final TelematikRestHandler sInstance = new TelematikRestHandler();

	/**
	 * Holds one token and base URL per Mandant id; entries are replaced in getMandantCache when
	 * the signing key changes or the token has expired, and are dropped by clearCache.
	 */
	private final ConcurrentHashMap<Long, TelematicMandantCache> iDatenCacheMap = new ConcurrentHashMap<Long, TelematicMandantCache>();
	/**
	 * Signing key of the configuration most recently queried in getMandantCache; it is compared
	 * with the key inside a cached entry to detect a changed key.
	 */
	private String iSigningKey;

	/**
	 * Pairs the Mandant and User a request runs for: the Mandant's id keys the cache and goes into
	 * the token claims, and the user's Handzeichen becomes the token subject.
	 */
	public static class TelematikRestContext
	{
		private final Mandant iMandant;
		private final User iUser;

		/**
		 * Takes the current Mandant and user at construction time, so a later switch on the
		 * connection does not affect this context.
		 */
		public TelematikRestContext(DanConnection pDanConnection)
		{
			this(pDanConnection.getCurrentMandant(), pDanConnection.getCurrentUser());
		}

		public TelematikRestContext(Mandant pMandant, User pUser)
		{
			iMandant = pMandant;
			iUser = pUser;

		}

		public Mandant getMandant()
		{
			return iMandant;
		}

		public User getUser()
		{
			return iUser;
		}
	}

	/**
	 * Per-Mandant entry, built once and then reused until replaced. As an inner class it reads the
	 * outer handler's iConf and iSSLCtx.
	 */
	private class TelematicMandantCache
	{
		private final Long iMandant;
		private final String iToken;
		private final String iIssuerName;
		private final String iBaseURL;
		private final TiServiceConfiguration iTiConf;
		private TelematikRestContext iContext;
		/**
		 * Set by generateJWTToken while the constructor runs, one calendar day after creation;
		 * getMandantCache replaces the entry once this moment is reached.
		 */
		private Date iExpiration;

		/**
		 * Konstruktor
		 * 
		 * @param pContext
		 * @param pConf
		 * @throws Exception
		 * 
		 */
		public TelematicMandantCache(TelematikRestContext pContext, TiServiceConfiguration pConf) throws Exception
		{
			// The configuration must be stored before generateJWTToken and getServiceURL run,
			// because getSecretKey and getServiceURL read iTiConf.
			iContext = pContext;
			iTiConf = pConf;
			iMandant = getMandantId(pContext);
			// The issuer is the fixed prefix followed by the version of the outer handler's
			// current configuration.
			iIssuerName = fISSUER + iConf.getVersion();
			iToken = generateJWTToken(pContext);
			// The base URL is the configured service URL with "/api" appended; each request later
			// appends its own path, for example "/Startup/Ping".
			iBaseURL = getServiceURL() + fAPI;
		}

		public String getToken()
		{
			return iToken;
		}

		public String getBaseURL()
		{
			return iBaseURL;
		}

		private Long getMandantId(TelematikRestContext pContext)
		{
			return pContext.getMandant().getId();
		}

		private TiServiceConfiguration getServiceConfiguration() throws Exception
		{
			if (iTiConf != null)
			{
				return iTiConf;
			}
			throw new TIServiceRestException("Keine TI-Service-Konfiguration gefunden!.");
		}

		/**
		 * Ermittelt die URL zum TI-Service eines Mandanten.
		 * 
		 * @return Service-URL
		 * @throws TIServiceRestException
		 * @throws Exception
		 * 
		 */
		private String getServiceURL() throws Exception
		{
			// A missing configuration or an empty URL throws, which makes the constructor and
			// therefore getMandantCache fail before anything is cached.
			if (iTiConf != null)
			{
				if (DanUtil.isEmpty(iTiConf.getURL()))
				{
					throw new TIServiceRestException("Keine URL zum TI-REST-Service gefunden!.");
				}
				return iTiConf.getURL();
			}
			else
			{
				throw new TIServiceRestException("Keine TI-Service-Konfiguration gefunden!.");
			}
		}

		/**
		 * The ASCII bytes of the configured key serve directly as the HMAC-SHA256 key, both for
		 * signing in generateJWTToken and for checking in decodeJWT; a null key fails at getBytes.
		 */
		private SecretKey getSecretKey() throws Exception
		{
			String lKey = iTiConf.getSigningKey();
			byte[] lApiKeySecretBytes = lKey.getBytes(StandardCharsets.US_ASCII);
			return new SecretKeySpec(lApiKeySecretBytes, "HmacSHA256");
		}

		/**
		 * Returns the key captured in this entry's own configuration, so getMandantCache can
		 * compare it with the freshly queried key.
		 */
		protected String getSigningKey()
		{
			if (iTiConf != null)
			{
				return iTiConf.getSigningKey();
			}
			return null;
		}

		/**
		 * Returns the outer handler's shared context, so all Mandants use the same SSL context,
		 * namely the one built most recently.
		 */
		protected SSLContext getSSLCtx()
		{
			if (iSSLCtx != null)
			{
				return iSSLCtx;
			}
			return null;
		}

		/**
		 * Builds an HS256-signed token with the user's Handzeichen as subject, the issuer, the
		 * Mandant's name and id, and the licence list as claims.
		 */
		private String generateJWTToken(TelematikRestContext pContext) throws Exception
		{
			Mandant lCurrentMandant = pContext.getMandant();
			User lCurrentUser = pContext.getUser();
			SignatureAlgorithm lSignatureAlgorithm = SignatureAlgorithm.HS256;
			// Expiry is the creation time plus one calendar day; a token built at 10:00 on one day
			// expires at 10:00 on the next, and the same moment is stored in iExpiration.
			Calendar cal = Calendar.getInstance();
			// 1 Tag
			cal.setTime(new Date());
			cal.add(Calendar.DATE, 1);
			iExpiration = cal.getTime();

			// Licences are checked only when the token is built, so the claim holds zero, one or
			// two names, and a licence change takes effect only with a new token.
			ArrayList<String> lLicence = new ArrayList<String>();
			if (DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.TELEMATIK).isValid())
			{
				lLicence.add("TELEMATIK");
			}
			if (DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.KIM).isValid())
			{
				lLicence.add("KIM");
			}

			String token = Jwts.builder()
									.setSubject(lCurrentUser.getHandzeichen())
									.setIssuer(iIssuerName)
									.claim("mandant",
											lCurrentMandant.getBezeichnung())
									.claim("mandantId", lCurrentMandant.getId())
									.claim("licence", lLicence.toArray())
									.setExpiration(cal.getTime())
									.signWith(getSecretKey(),
											lSignatureAlgorithm)
									.compact();
			return token;
		}

		/**
		 * Liest die JWT-Claims aus.
		 * 
		 * @param pJwt String
		 * @return Claims
		 * @throws Exception
		 */
		public Claims decodeJWT(String pJwt) throws Exception
		{
			// This line will throw an exception if it is not a signed JWS (as expected)
			Claims claims = Jwts.parser()
									.setSigningKey(getSecretKey())
									.parseClaimsJws(pJwt)
									.getBody();
			return claims;
		}

	}

	/**
	 * Liefert die Instanz des TelematikRestHandlers
	 *
	 */
	public static TelematikRestHandler getInstsance()
	{
		// Eager singleton created when the class loads; every Abfrage and helper goes through this
		// one instance.
		return sInstance;
	}

	private TelematikRestHandler()
	{
	}

	/**
	 * Runs for every request: it validates the context, refreshes the configuration, then returns
	 * a cached entry or builds a new one.
	 */
	private TelematicMandantCache getMandantCache(TelematikRestContext pContext) throws Exception
	{
		// A Mandant with an id is required, since the id is both the cache key and a token claim.
		if (pContext == null || pContext.getMandant() == null || pContext.getMandant().getId() == null)
		{
			throw new Exception("Kein Mandant gefunden!");
		}

		// The configuration is queried again on every call, so changes to the URL, certificate or
		// key are noticed without a restart.
		iConf = TiServiceConfiguration.queryTiServiceConfiguration();

		if (iConf != null)
		{
			// The SSL context is built lazily on the first call with a configuration; later
			// rebuilds happen only when a new cache entry is created below.
			if (iSSLCtx == null)
			{
				setSSLCtx();
			}
			// When the query returns null, iSigningKey keeps the key from the last successful
			// query.
			iSigningKey = iConf.getSigningKey();
		}
		TelematicMandantCache lTelematicMandantCache;

		// Lookup, check and replacement happen under one lock so that concurrent requests for the
		// same Mandant build at most one new token.
		synchronized (iDatenCacheMap)
		{
			Long lID = pContext.getMandant().getId();
			lTelematicMandantCache = iDatenCacheMap.get(lID);
			if (lTelematicMandantCache != null)
			{
				// A cached entry is dropped when the signing key in the freshly queried
				// configuration differs or the token's one-day expiry has been reached, so a new
				// token is built.
				if (!iSigningKey.equals(lTelematicMandantCache.getSigningKey()) || !new Date().before(lTelematicMandantCache.iExpiration))
				{
					lTelematicMandantCache = null;
				}
			}
			if (lTelematicMandantCache == null)
			{
				// The new entry takes the freshly queried configuration, and the SSL context is
				// rebuilt next so that a changed certificate applies together with the new token.
				lTelematicMandantCache = new TelematicMandantCache(pContext, iConf);
				setSSLCtx();
				iDatenCacheMap.put(lID, lTelematicMandantCache);

			}
			iDatenCacheMap.put(lID, lTelematicMandantCache);
		}
		return lTelematicMandantCache;
	}

	/**
	 * Shared by all cache entries through getSSLCtx, and replaced by each call of setSSLCtx.
	 */
	private SSLContext iSSLCtx;

	/**
	 * Baut den SSL-Kontext, der nur dem konfigurierten Serverzertifikat vertraut.
	 *
	 * @throws TIServiceRestException
	 * 
	 */
	private void setSSLCtx() throws TIServiceRestException
	{
		// The certificate bytes come from the current configuration; missing or unreadable bytes
		// end in the catch block and are rethrown as TIServiceRestException.
		byte[] lCertByte = iConf.getCertificate();
		Certificate lCertificate;
		KeyStore lKeyStore;
		TrustManagerFactory lTrustManagerFactory;
		try
		{
			// Load the certificate
			lCertificate = CertificateFactory.getInstance("X.509")
									.generateCertificate(new ByteArrayInputStream(lCertByte));
			// Create an empty keystore impl.
			lKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream initialises an empty key store; without this call
			// setCertificateEntry would throw because the store is not initialised.
			lKeyStore.load(null, null);

			// Import the loaded certificate in that key store.
			lKeyStore.setCertificateEntry("server", lCertificate);
			// Create a TrustManager that trusts the server certificate in our key store:
			lTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			lTrustManagerFactory.init(lKeyStore);
			// Only trust managers are supplied: no client key managers are given, and null selects
			// the default random source.
			iSSLCtx = SSLContext.getInstance("SSL");
			iSSLCtx.init(null, lTrustManagerFactory.getTrustManagers(), null);
		}
		catch (Exception pEx)
		{
			throw new TIServiceRestException("Kein oder fehlerhaftes Serverzertifikat gefunden!", pEx);
		}

	}

	/**
	 * Cache leeren.
	 *
	 */
	public void clearCache()
	{
		// Every Mandant gets a new token on its next request; the configuration and the SSL
		// context are kept as they are.
		iDatenCacheMap.clear();
	}

	/**
	 * Aus dem Parameterobjekt extended Map bauen.
	 * 
	 * @param pParam
	 * @return extended Map
	 */
	private static HashMap<String, String> getExtendendMap(AbfrageParameter pParam)
	{
		// Turns each parameter key into a query template; the key name becomes "name={name}",
		// which buildUrl then fills with the encoded value.
		HashMap<String, String> lExtendendMap = new HashMap<>();
		for (String lKey : pParam.getKeyList())
		{
			lExtendendMap.put(lKey, lKey + "={" + lKey + "}");
		}
		return lExtendendMap;
	}

	/*
	 * ######################################################################## DTO ########################################################################
	 */

	public static class AbfrageParameter
	{
		/**
		 * Values keyed by parameter name: a repeated key overwrites the earlier value, and because
		 * it is a HashMap the order of query arguments is not fixed.
		 */
		private final HashMap<String, String> iUrlDaten = new HashMap<>();
		/**
		 * Raw body text written as UTF-8 by doRequestInternal; when it is null no body is written.
		 */
		private String iBody;

		public AbfrageParameter()
		{
			super();
		}

		/**
		 * Returns this so calls can be chained, for example
		 * addParams(...).addParams(...).setBody(...).
		 */
		public AbfrageParameter addParams(String pKey, String pValue)
		{
			iUrlDaten.put(pKey, pValue);
			return this;
		}

		public AbfrageParameter addParams(String pKey, BusinessObject pBO)
		{
			// Stores the object's id as text, so the business object must have a non-null id.
			return addParams(pKey, pBO.getId().toString());
		}

		protected ArrayList<String> getKeyList()
		{
			// Returns a new list of the keys, which buildUrl and getExtendendMap walk in map
			// order.
			return DanUtil.buildArrayList(iUrlDaten.keySet());
		}

		protected String getValue(String pKey)
		{
			return iUrlDaten.get(pKey);
		}

		protected String getBody()
		{
			return iBody;
		}

		public AbfrageParameter setBody(String pBody)
		{
			iBody = pBody;
			return this;
		}
	}

	public static class AbfrageResult
	{
		private Object iResult;
		/**
		 * A new result starts at 400, so isResultOK reports false until a real response code has
		 * been set.
		 */
		private int iResponseCode = 400;
		private String iResponseMessage;
		private String iResultRaw;
		private String iErrorString;

		public AbfrageResult()
		{
		}

		/**
		 * The accessors are synchronized because a result can be filled inside a progress runner
		 * and then read by the calling thread.
		 */
		public synchronized String getResultRaw()
		{
			return iResultRaw;
		}

		public synchronized void setResultRaw(String pResultString)
		{
			iResultRaw = pResultString;
		}

		public synchronized int getResponseCode()
		{
			return iResponseCode;
		}

		public synchronized void setResponseCode(int pResponseCode)
		{
			iResponseCode = pResponseCode;
		}

		public synchronized String getResponseMessage()
		{
			return iResponseMessage;
		}

		public synchronized void setResponseMessage(String pResponseMessage)
		{
			iResponseMessage = pResponseMessage;
		}

		public synchronized void setResult(Object pResult)
		{
			iResult = pResult;
		}

		public synchronized Object getResult()
		{
			return iResult;
		}

		public synchronized Long getResultLong()
		{
			// Returns the value only when setResult stored a Long, as after the configuration
			// POSTs; any other type or null gives null.
			if (iResult instanceof Long lResultLong)
			{
				return lResultLong;
			}
			return null;
		}

		public synchronized String getErrorString()
		{
			return iErrorString;
		}

		public synchronized void setErrorString(String pErrorString)
		{
			iErrorString = pErrorString;
		}

		public synchronized boolean isResultOK()
		{
			// Exactly the three success codes that checkErrorCode lets through count as OK; 202,
			// for example, is not OK.
			if (iResponseCode == 200 || iResponseCode == 201 || iResponseCode == 204)
			{
				return true;
			}
			return false;
		}

	}

	/*
	 * ################################################################ Anfragen ################################################################
	 */
	public static <P extends AbfrageParameter, R extends AbfrageResult> R doAnfrage(Abfrage<P, R> pAbfrage, P pParam,
							DanConnection pDanConnection, Window pWindow) throws Exception
	{
		// Builds a context from the connection's current Mandant and user, then delegates to the
		// context overload.
		return doAnfrage(pAbfrage, pParam, new TelematikRestContext(pDanConnection), pWindow);
	}

	public static <P extends AbfrageParameter, R extends AbfrageResult> R doAnfrage(Abfrage<P, R> pAbfrage, P pParam,
							TelematikRestContext pContext, Window pWindow) throws Exception
	{
		// Each call builds a fresh request object and runs it immediately, so nothing is reused
		// between calls.
		return pAbfrage.build(pParam, pContext, pWindow).doRequest();
	}

	/**
	 * Fills placeholders in the path and, for keys present in pBaseExt, collects filled
	 * "key=value" entries for the query part, which is appended to the path at the end.
	 */
	private static String buildUrl(String pBase, HashMap<String, String> pBaseExt, AbfrageParameter pParam) throws UnsupportedEncodingException
	{
		String lBase = pBase;
		DanStringList<String> lExtended = new DanStringList<String>("&").setBaseStringOnlyWhenData("?");

		for (String lKey : pParam.getKeyList())
		{
			String lExt = pBaseExt == null ? null : pBaseExt.get(lKey);
			// Each value is URL-encoded as UTF-8 with "+" turned into "%20", so "a b" becomes
			// "a%20b" and "&" becomes "%26", keeping values from splitting the query. Each value
			// must be non-null for the encoder.
			String lValue = URLEncoder.encode(pParam.getValue(lKey), StandardCharsets.UTF_8.name()).replaceAll("\\+", "%20");
			// A key whose placeholder is not in the path leaves the path unchanged; with a null
			// pBaseExt it contributes nothing at all.
			lBase = DanUtil.replaceAll(lBase, "{" + lKey + "}", lValue);
			if (lExt != null)
			{
				lExt = DanUtil.replaceAll(lExt, "{" + lKey + "}", lValue);
				lExtended.addList(lExt);
			}
		}
		return lBase + lExtended.toString();
	}

	/**
	 * Base for the anonymous request classes: it holds the parameters and context, and subclasses
	 * implement doRequest with the static helpers, which fetch the cache themselves.
	 */
	private static abstract class TelematikFrageAbstract<P extends AbfrageParameter, R extends AbfrageResult>
	{
		protected final TelematikRestContext iContext;
		protected final P iParam;

		public TelematikFrageAbstract(P pParam, TelematikRestContext pContext)
		{
			iParam = pParam;
			iContext = pContext;
		}

		/**
		 * Goes through getMandantCache, so this too queries the configuration and may build a new
		 * token.
		 */
		public TelematicMandantCache getCache() throws Exception
		{
			return getInstsance().getMandantCache(iContext);
		}

		public String getToken() throws Exception
		{
			return getCache().iToken;
		}

		public abstract R doRequest() throws Exception;

	}

	/**
	 * Führt einen GET-Request aus
	 * 
	 * @param pUrl
	 * @return Ergebnis der Anfrage
	 * @throws Exception
	 * 
	 */
	private static AbfrageResult doRequestGet(String pUrl, TelematikRestContext pContext, Window pWindow) throws Exception
	{
		// No parameter object is passed, so the connection is used for reading only.
		return doRequestInternal(pUrl, fGET, null, pContext, pWindow);
	}

	private static AbfrageResult doRequestGet(String pUrl, AbfrageParameter pParam, TelematikRestContext pContext, Window pWindow) throws Exception
	{
		return doRequestInternal(pUrl, fGET, pParam, pContext, pWindow);
	}

	private static AbfrageResult doRequestPost(String pUrl, AbfrageParameter pParam, TelematikRestContext pContext, Window pWindow) throws Exception
	{
		return doRequestInternal(pUrl, fPOST, pParam, pContext, pWindow);
	}

	private static AbfrageResult doRequestPUT(String pUrl, AbfrageParameter pParam, TelematikRestContext pContext, Window pWindow) throws Exception
	{
		return doRequestInternal(pUrl, fPUT, pParam, pContext, pWindow);
	}

	/**
	 * Performs one request on the calling thread: resolve the cache entry, open the connection,
	 * set headers, optionally write the body, check the code, then read the reply.
	 */
	private static AbfrageResult doRequestInternal(String pUrl, String pMethod, AbfrageParameter pParam, TelematikRestContext pContext)
							throws Exception
	{
		AbfrageResult lResult = new AbfrageResult();

		String lUrlString;
		HttpsURLConnection lConnection = null;
		try
		{
			// Through getMandantCache this refreshes the configuration and can replace the token
			// and SSL context before the connection is opened.
			TelematicMandantCache lMandantCache = TelematikRestHandler.getInstsance().getMandantCache(pContext);
			// The full URL is the base URL (service URL plus "/api") followed by the filled path
			// and query.
			lUrlString = lMandantCache.getBaseURL() + pUrl;
			String lToken = lMandantCache.getToken();
			URL lURL = new URL(lUrlString);
			SSLContext lSslCtx = lMandantCache.getSSLCtx();

			try
			{
				lConnection = (HttpsURLConnection) lURL.openConnection();
			}
			catch (Exception pEx)
			{
				throw new TIServiceRestException("Unerwarteter Fehler im TI-Service:\n" + pEx.getMessage());
			}
			lConnection.setRequestMethod(pMethod);
			// The shared SSL context replaces the default trust settings for this one connection
			// only.
			lConnection.setSSLSocketFactory(lSslCtx.getSocketFactory());
			lConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			lConnection.setRequestProperty("Accept", "application/json");
			lConnection.setRequestProperty("Authorization", "Bearer " + lToken);

			// Any non-null parameter object enables output and connects, even without a body and
			// even for GET; a null parameter object skips this block.
			if (pParam != null)
			{
				lConnection.setDoOutput(true);
				lConnection.connect();
				if (pParam.getBody() != null)
				{
					OutputStream lOs = lConnection.getOutputStream();
					lOs.write(pParam.getBody().getBytes(StandardCharsets.UTF_8));
					lOs.flush();
				}
			}
			// Reading the response code completes the request. Since checkErrorCode throws for
			// every code except 200, 201 and 204, only those three reach the lines below.
			checkErrorCode(lConnection);
			int lHttpsResult = lConnection.getResponseCode();
			String lResponseMessage = lConnection.getResponseMessage();
			lResult.setResponseCode(lHttpsResult);
			lResult.setResponseMessage(lResponseMessage);
			if (lResult.isResultOK())
			{
				if (lConnection.getInputStream() != null)
				{
					// The reply is decoded as UTF-8 and its lines are joined with "\n", so
					// "a\r\nb\r\n" is stored as "a\nb".
					String lTemp = new BufferedReader(new InputStreamReader(lConnection.getInputStream(), "utf-8")).lines()
											.collect(Collectors.joining("\n"));
					lResult.setResultRaw(lTemp);

				}
			}
			return lResult;
		}
		finally
		{
			// The connection is always disconnected; a failure here is only logged, so it cannot
			// replace a result or an exception already on its way out.
			if (lConnection != null)
			{
				try
				{
					lConnection.disconnect();
				}
				catch (Exception pEx)
				{
					ErrorHandling.printStackTraceOfException(pEx);
				}
			}
		}
	}

	/**
	 * With a window, the request runs inside a progress runner; any exception is carried back and
	 * rethrown.
	 */
	private static AbfrageResult doRequestInternal(String pUrl, String pMethod, AbfrageParameter pParam, TelematikRestContext pContext,
							Window pWindow) throws Exception
	{
		// Without a window the request runs directly on the calling thread, and exceptions
		// propagate unchanged.
		if (pWindow == null)
		{
			return doRequestInternal(pUrl, pMethod, pParam, pContext);
		}
		// construct stores either the result or the caught exception through setReturn, so
		// failures inside the runner reach this thread as values.
		DanProgressRunner lDanProgressRunner = new DanProgressRunner(new DanRDummyController(), pWindow)
		{
			@Override
			public void construct() throws Exception
			{
				try
				{
					setReturn(doRequestInternal(pUrl, pMethod, pParam, pContext));
				}
				catch (Exception pEx)
				{
					setReturn(pEx);
				}
			}
		};
		lDanProgressRunner.startProgress();
		// The stored value is read once startProgress has returned, and then either returned or
		// rethrown below.
		Object lReturn = lDanProgressRunner.getReturn();
		if (lReturn instanceof AbfrageResult)
		{
			return (AbfrageResult) lReturn;
		}
		else if (lReturn instanceof TIServiceRestException)
		{
			// The same exception object is rethrown, so callers can catch TIServiceRestException
			// with its original message.
			throw ((TIServiceRestException) lReturn);
		}
		else if (lReturn instanceof Exception)
		{
			throw ((Exception) lReturn);
		}
		// Reached when the runner returned neither a result nor an exception; callers then
		// dereference null.
		return null;
	}

	/*
	 * ######################################################################## HTTPS ########################################################################
	 */
	/**
	 * Prüft den HTTP-Code der Verbindung und wirft bei Fehlern eine Exception.
	 * 
	 * @param pConnection
	 * @throws TIServiceRestException
	 * @throws IOException
	 * 
	 */
	public static void checkErrorCode(HttpsURLConnection pConnection) throws TIServiceRestException, IOException
	{
		// Keeps -1 in the message when reading the response code itself fails, for example when
		// the connection or handshake cannot be made.
		int lHttpsResult = -1;
		try
		{
			lHttpsResult = pConnection.getResponseCode();
		}
		catch (Exception pEx)
		{
			throw new TIServiceRestException("HTTP-Code: " + lHttpsResult + "\n" +
									"Unerwarteter Fehler im TI-Service:\n" + pEx.getMessage());
		}
		// The error stream only exists once the response code has been read.
		String lErrorMessage = "";
		// The service's error text is read so it can be appended to the message thrown below; for
		// success codes this stream is null and the text stays empty.
		if (pConnection.getErrorStream() != null)
		{
			lErrorMessage = new BufferedReader(new InputStreamReader(pConnection.getErrorStream(), "utf-8")).lines().collect(Collectors
									.joining("\n"));
		}

		// Success codes return quietly; each listed error code gets its own German message,
		// followed by the service's error text.
		switch (lHttpsResult)
		{
			case 200: // • 200 OK
				return;
			case 201: // • 201 Created
				return;
			case 204: // • 204 No Content
				return;
			case 400: // • 400 Bad Request
				throw new TIServiceRestException("HTTP-Code: " + lHttpsResult + "\n" +
										"Fehler in der Anfrage an den TI-Service:\n" +
										lErrorMessage);
			case 401: // • 401 Unauthorized
				throw new TIServiceRestException("HTTP-Code: " + lHttpsResult + "\n" +
										"Keine gültige Authentifizierung. Ggf. TI-Service neu starten.\n" +
										lErrorMessage);
			case 403: // • 403 Forbidden
				throw new TIServiceRestException("HTTP-Code: " + lHttpsResult + "\n" +
										"Unzureichende Berechtigung:\n" +
										lErrorMessage);
			case 404: // • 404 Not Found
				throw new TIServiceRestException("HTTP-Code: " + lHttpsResult + "\n" +
										"Keine Daten gefunden:\n" +
										lErrorMessage);
			case 406: // • 406 Not Acceptable
				throw new TIServiceRestException("HTTP-Code: " + lHttpsResult + "\n" +
										"Die angeforderte Ressource steht nicht in der gewünschten Form zur Verfügung:\n" +
										lErrorMessage);
			case 409: // • 409 Conflict
				throw new TIServiceRestException("HTTP-Code: " + lHttpsResult + "\n" +
										"Die Daten sind bereits durch einen anderen Benutzer geändert worden.\n" +
										lErrorMessage);
			case 500: // • 500 Internal Server Error
				throw new TIServiceRestException("HTTP-Code: " + lHttpsResult + "\n" +
										"Unbekannter Fehler im TI-Service\n" +
										lErrorMessage);
			case 501: // • 501 Not Implemented
				throw new TIServiceRestException("HTTP-Code: " + lHttpsResult + "\n" +
										"Der TI-Service unterstützt diese Anfrage nicht.\n" +
										lErrorMessage);
			case 503: // • 503 Service Unavailable
				throw new TIServiceRestException("HTTP-Code: " + lHttpsResult + "\n" +
										"Der TI-Service kann diese Anfrage z.Zt. nicht verarbeiten.\n" +
										lErrorMessage);
			// Every other code, including 202 and redirects, ends here with the generic message.
			default:
				throw new TIServiceRestException("HTTP-Code: " + lHttpsResult + "\n" +
										"Unerwarteter Fehler im TI-Service:\n" +
										lErrorMessage);
		}
	}

	// Telematik
	private static final String fAPI		= "/api";
	private static final String fGET		= "GET";
	private static final String fPOST		= "POST";
	private static final String fPUT		= "PUT";
	private static final String fDELETE	= "DELETE";
	private static final String fHEAD		= "HEAD";
	/**
	 * The trailing space separates this prefix from the version that TelematicMandantCache appends
	 * to form the token issuer.
	 */
	private static final String fISSUER	= "MediFoxDAN.TI.Service ";

	// Konnektor/Configuration
	private static final String fGETKONNEKTORCONFIG = "/Konnektor/Configuration/{mandantId}";
	// Kim/Mailbox
	private static final String fGETKIMMAILBOXCONFIG = "/Kim/Mailbox/Configuration/{mandantId}";

	// Startup
	private static final String fGETTISERVICEPING			= "/Startup/Ping";
	// Konnektor/CardTerminal
	private static final String fPOSTCARDTERMINALSFORKONNEKTOR	= "/Konnektor/GetCardTerminalsForKonnektor";
	private static final String fGETCARDTERMINALS			= "/Konnektor/GetCardTerminals";
	// Cards
	private static final String fPOSTCARDSFORKONNEKTOR	= "/Konnektor/GetCardsForKonnektor";
	private static final String fGETCARDS							= "/Konnektor/GetCards";
	// PinStatus
	private static final String fPOSTPINSTATUSFORKONNEKTOR = "/Konnektor/PinStatus1ForKonnektor";
	private static final String fGETPINSTATUS					= "/Konnektor/PinStatus1";

	private static final String fGETSERVICES = "/Konnektor/GetServices";

	// VerifyPin
	private static final String fPOSTVERIFYPINFORKONNEKTOR = "/Konnektor/VerifyPin1ForKonnektor";
	private static final String fPOSTVERIFYPIN					= "/Konnektor/VerifyPin1";
	// ChangePin
	private static final String fPUTCHANGEPINFORKONNEKTOR	 = "/Konnektor/ChangePin1ForKonnektor";
	private static final String fPUTCHANGEPIN						= "/Konnektor/ChangePin1";
	// GetResourceInfo
	private static final String fPOSTRESOURCEINFOFORKONNEKTOR = "/Konnektor/GetResourceInformationForKonnektor";
	private static final String fGETRESOURCEINFO					= "/Konnektor/GetResourceInformation";


	// KIM
	private static final String fSENDANDRECEIVE = "/Kim/Mailbox/{mailboxId}/SendAndReceive";

	// LDAP
	private static final String fLDAPNAME							= "/Directory/Query/Name";
	/**
	 * The three directory searches follow the same pattern of a plain path and a ForKonnektor
	 * path, and both variants are requested with GET.
	 */
	private static final String fLDAPNAMEFORKONNEKTOR	= "/Directory/Query/NameForKonnektor";
	private static final String fLDAPEMAIL						= "/Directory/Query/Email";
	private static final String fLDAPEMAILFORKONNEKTOR	= "/Directory/Query/EmailForKonnektor";
	private static final String fLDAPORGANISATION			= "/Directory/Query/Organisation";
	private static final String fLDAPORGANISATIONFORKONNEKTOR	= "/Directory/Query/OrganisationForKonnektor";

	/**
	 * Replaced by getMandantCache on each request, and read by the version checks through getConf.
	 */
	private TiServiceConfiguration iConf;

	/**
	 * May be null until the first request has run getMandantCache, in which case the
	 * version-switching queries take their older endpoints.
	 */
	public TiServiceConfiguration getConf()
	{
		return iConf;
	}
}
