<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<spring:message code="erm.menu.workflow.applications" var="title"/>
<jsp:include page="/WEB-INF/views/bps/header.jsp"><jsp:param name="title" value="${title}"/></jsp:include>
<h1>${title}</h1>
<c:set var="base" value="/erm/workflow/applications"/><c:set var="filterName" value="applicationFilter"/><c:set var="tbl" value="${table_application}"/>
<%@ include file="table.jspf" %>
<jsp:include page="/WEB-INF/views/bps/footer.jsp"/>
