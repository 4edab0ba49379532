<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="stepFields" value="decision,reason,vacancy"/>
<%@ include file="top.jspf" %>
<%@ include file="decision.jspf" %>
<tr><td><spring:message code="erm.pages.position"/></td><td><select name="vacancy"><c:forEach var="v" items="${vacancies}"><option value="${v.id}" ${v.id == process.vacancy.id ? 'selected' : ''}><c:out value="${v.title}"/></option></c:forEach></select></td></tr>
<%@ include file="bottom.jspf" %>
