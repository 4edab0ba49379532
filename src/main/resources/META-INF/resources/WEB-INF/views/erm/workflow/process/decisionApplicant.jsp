<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="stepFields" value="decision,reason"/>
<%@ include file="top.jspf" %>
<tr><td><spring:message code="erm.pages.workflow.applicantComment"/></td><td><c:out value="${process.applicantComment}"/></td></tr>
<%@ include file="decision.jspf" %>
<%@ include file="bottom.jspf" %>
