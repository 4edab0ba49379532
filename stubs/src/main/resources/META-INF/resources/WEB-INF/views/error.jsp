<%-- Stand-in for the host platform: the generic error view ("error"). --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<jsp:include page="/WEB-INF/views/bps/header.jsp"/>
<p class="bps-error"><spring:message code="bps.error"/></p>
<jsp:include page="/WEB-INF/views/bps/footer.jsp"/>
