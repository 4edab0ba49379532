<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="stepFields" value="reason"/><c:set var="hideDecision" value="true"/>
<%@ include file="top.jspf" %>
<%@ include file="decision.jspf" %>
<%@ include file="bottom.jspf" %>
