package com.ralvibex.license;

import com.ralvibex.domain.License;
import com.ralvibex.util.StringUtil;

import java.io.Reader;
import java.security.PublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Licences written as XML: a {@code <license>} element, or several in one root element, each
 * holding its fields as child elements ({@code productName}, {@code featureName},
 * {@code customerName}, {@code expirationDate} as yyyy-MM-dd, {@code gracePeriod} in days,
 * {@code evaluation}, {@code registeredHostLicenseCompatibilityEnabled}, {@code signature}); any
 * other child element is a property of the licence, such as {@code maxHosts}. Reading a licence
 * checks nothing: whether it is valid is for the {@link LicenseManager}.
 */
public class XmlLicenseSource implements LicenseSource {
    @NotNull private final Reader m_reader;
    @Nullable private final PublicKey m_publicKey;

    /**
     * @param publicKey the key the licences' signatures are to be checked with, or null when the
     *                  checking is left to the reader of the licences
     */
    public XmlLicenseSource(@NotNull Reader reader, @Nullable PublicKey publicKey) {
        m_reader = reader;
        m_publicKey = publicKey;
    }

    @Nullable
    public PublicKey getPublicKey() {
        return m_publicKey;
    }

    /**
     * @throws DocumentException when the text is not XML
     * @throws ParseException    when a date or number field does not parse
     */
    @NotNull
    @Override
    public Iterable<License> getLicenses() throws DocumentException, ParseException {
        Document document = new SAXReader().read(m_reader);
        Element root = document.getRootElement();
        List<Element> elements = "license".equals(root.getName()) ? List.of(root) : root.elements("license");
        List<License> licenses = new ArrayList<>();
        for (Element element : elements) {
            licenses.add(parse(element));
        }
        return licenses;
    }

    @NotNull
    private static License parse(@NotNull Element element) throws ParseException {
        XmlLicense license = new XmlLicense();
        for (Element field : element.elements()) {
            String value = field.getTextTrim();
            switch (field.getName()) {
                case "productName": license.m_productName = value; break;
                case "featureName": license.m_featureName = value; break;
                case "customerName": license.m_customerName = value; break;
                case "signature": license.m_signature = value; break;
                case "evaluation": license.m_evaluation = isTrue(value); break;
                case "registeredHostLicenseCompatibilityEnabled":
                    license.m_registeredHostLicenseCompatibilityEnabled = isTrue(value);
                    break;
                case "gracePeriod":
                    license.m_gracePeriod = StringUtil.isEmpty(value) ? null : parseInteger(value);
                    break;
                case "expirationDate":
                    license.m_expirationDate = StringUtil.isEmpty(value) ? null : parseDate(value);
                    break;
                default: license.m_licenseProperties.put(field.getName(), value);
            }
        }
        return license;
    }

    private static boolean isTrue(@NotNull String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    @NotNull
    private static Integer parseInteger(@NotNull String value) throws ParseException {
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            throw new ParseException("Not a number of days: " + value, 0);
        }
    }

    @NotNull
    private static Date parseDate(@NotNull String value) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format.parse(value);
    }

    /**
     * One licence as read, its fields bean properties that can be copied onto a stored licence.
     */
    public static class XmlLicense implements License {
        private String m_productName;
        private String m_featureName;
        private String m_customerName;
        private Date m_expirationDate;
        private Integer m_gracePeriod;
        private boolean m_evaluation;
        private boolean m_registeredHostLicenseCompatibilityEnabled;
        private String m_signature;
        private final Map<String, String> m_licenseProperties = new LinkedHashMap<>();

        @Override
        public String getProductName() {
            return m_productName;
        }

        @Override
        public String getFeatureName() {
            return m_featureName;
        }

        @Override
        public String getCustomerName() {
            return m_customerName;
        }

        public Date getExpirationDate() {
            return m_expirationDate;
        }

        public Integer getGracePeriod() {
            return m_gracePeriod;
        }

        public boolean isEvaluation() {
            return m_evaluation;
        }

        @Override
        public boolean isRegisteredHostLicenseCompatibilityEnabled() {
            return m_registeredHostLicenseCompatibilityEnabled;
        }

        public String getSignature() {
            return m_signature;
        }

        @NotNull
        @Override
        public Map<String, String> getLicenseProperties() {
            return m_licenseProperties;
        }
    }
}
