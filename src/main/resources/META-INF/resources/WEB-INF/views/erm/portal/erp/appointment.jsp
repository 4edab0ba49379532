<%@ include file="../common/erp_top.jspf" %>
<%@ include file="../common/appointment.jspf" %>
</body>
</html>
